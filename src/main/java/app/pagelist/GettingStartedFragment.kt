/*
 * Builds the getting-started screen on the shared fragment base, with the splash view model and
 * repository. inflateBinding inflates the layout and checks that eight views exist, but passes
 * only the root, continue button, progress bar and skip text into the binding. Click listeners are
 * attached only once the view exists: skip in onViewCreated, and continue on every onResume. When
 * the host is AuthActivity, onViewCreated hides that activity's allAps view.
 */
package app.pagelist

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import api.ApiClientProvider
import base.BaseFragment
import app.binding.GettingStartedBinding
import app.k9cineblog.android.R
import app.k9cineblog.android.ui.activities.AuthActivity
import app.repository.SplashRepository
import app.ui.viewmodel.SplashViewModel

class GettingStartedFragment : BaseFragment<SplashViewModel, GettingStartedBinding, SplashRepository>() {

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): GettingStartedBinding {

        // Inflated with attachToRoot false. The root is cast to ConstraintLayout when the binding
        // is built, so the layout root must be one.
        val view = inflater.inflate(R.layout.fragment_getting_started, container, false)
        // Each required view is looked up in turn; the first missing one is reported
        var id = R.id.btn_continue
        val btnContinue = ViewBindings.findChildViewById(view, R.id.btn_continue) as TextView?
        if (btnContinue != null) {
            id = R.id.center_guide
            if ((ViewBindings.findChildViewById(view, R.id.center_guide) as Guideline?) != null) {
                id = R.id.img_app_icons
                if ((ViewBindings.findChildViewById(view, R.id.img_app_icons) as ImageView?) != null) {
                    id = R.id.progress_bar
                    val progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar) as ProgressBar?
                    if (progressBar != null) {
                        id = R.id.top_guide
                        if ((ViewBindings.findChildViewById(view, R.id.top_guide) as Guideline?) != null) {
                            id = R.id.txtSkip
                            val txtSkip = ViewBindings.findChildViewById(view, R.id.txtSkip) as TextView?
                            if (txtSkip != null) {
                                id = R.id.txt_websites_to_apps
                                if ((ViewBindings.findChildViewById(view, R.id.txt_websites_to_apps) as TextView?) != null) {
                                    id = R.id.website_to_app_desc
                                    if ((ViewBindings.findChildViewById(view, R.id.website_to_app_desc) as TextView?) != null) {
                                        // Reached only when all eight lookups succeed. The
                                        // guidelines, icon and two description texts are checked
                                        // for presence but not kept.
                                        return GettingStartedBinding(view as ConstraintLayout, btnContinue, progressBar, txtSkip)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last lookup tried, so the message names the first absent view. For example,
        // if btn_continue through top_guide are found but txtSkip is not, its resource name is
        // reported.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)

    }

    override fun createRepository(): SplashRepository {

        val apiClient = ApiClientProvider.get()
        // Only the API client from ApiClientProvider is supplied; the other two constructor
        // arguments are passed as null.
        return SplashRepository(
            apiClient,
            null,
            null
        )

    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    @SuppressLint("HardwareIds")
    override fun onResume() {
        super.onResume()
        // Set again on every resume, which replaces the listener from any earlier resume.
        binding.btnContinue.setOnClickListener(ContinueClickListener(this, 0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtSkip.setOnClickListener(SkipClickListener(this, 0))

        if(requireActivity() is AuthActivity){
            (requireActivity() as AuthActivity).allAps.visibility = View.GONE
        }

    }

}
