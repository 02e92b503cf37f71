/*
 * Settings screen built on BaseFragment with a hand-made binding. The title bar shows the caller's
 * "postTitle" or the settings string and sends its left-button taps to setTitleBarButton. The
 * settings panel itself comes from the layout, with no setup here.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import api.ApiClientProvider
import app.k9cineblog.android.R
import app.repository.SplashRepository
import app.ui.databinding.FragmentPostDetailBinding
import app.ui.viewmodel.SplashViewModel
import base.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * The settings screen opened from the profile: the settings panel under a title bar whose heading
 * is the "postTitle" argument and whose left button goes back.
 */
class PostDetailFragment : BaseFragment<SplashViewModel, FragmentPostDetailBinding, SplashRepository>() {

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPostDetailBinding {
        // The layout root must be a LinearLayout, or the cast throws ClassCastException.
        val view = inflater.inflate(R.layout.fragment_post_detail, container, false)
        return FragmentPostDetailBinding(
            view as LinearLayout, view.findViewById(R.id.title_bar_settings), view.findViewById(R.id.setting_view)
        )
    }

    override fun createRepository() = SplashRepository(ApiClientProvider.get(), null, null)

    override fun getViewModelClass() = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleBar = getBinding().titleBar
        // A missing "postTitle" argument falls back to the settings string.
        titleBar.setTitleBarStaticHeading(arguments?.getString("postTitle") ?: getString(R.string.settings))
        titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        // A lambda rather than the fragment, so this class does not implement TitleBarListener.
        titleBar.setTitleBarListener { setTitleBarButton(it, this) }
    }
}
