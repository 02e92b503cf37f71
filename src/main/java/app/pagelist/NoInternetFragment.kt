package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.MainActivity
import app.language.RtlFlags
import app.language.ThemeColors
import app.ui.viewmodel.SplashViewModel
import base.BaseFragment
import base.BaseRepository
import app.util.AppConfig
import app.util.AppLog
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import app.databinding.FragmentEmptyBinding
import app.network.ApiClient
import app.network.ApiClientProvider
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.graphics.ColorConverter

class NoInternetFragment : BaseFragment(), TitleBarListener {

    override fun onTitleBarBack() {}
    override fun onSearchTextChanged(textValue: String) {}
    override fun onRetryClick() {}
    override fun onTitleBarRightClick(button: AMSTitleBar.RightButton) {}

    override fun onTitleBarButtonClick(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun createRepository(): BaseRepository {
        // The cast throws ClassCastException if the provider returns any other client type.
        val client = ApiClientProvider.getClient() as ApiClient
        return SplashRepository(client, null, null)
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentEmptyBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back finishes the whole activity instead of popping this fragment. Passing `this` ties
        // the callback to the fragment's lifecycle, so it is dropped when the fragment is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // requireActivity() throws IllegalStateException once the fragment is
                    // detached; that case is only printed.
                    try {
                        requireActivity().finish()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Order matters: when the app theme is dark but the system is not in night mode, the next
        // block swaps in the light logo while the dark background stays.
        if (AppConfig.themeMode === RtlFlags.ThemeMode.DARK) {
            getBinding<FragmentEmptyBinding>().imgTimeout.setImageResource(ThemeColors.darkLogo())
            getBinding<FragmentEmptyBinding>().layoutEmpty.setBackgroundColor(ColorConverter.toColor(ThemeColors.backgroundColor()))
        }
        if (!AppLog.isNightMode(requireContext())) {
            getBinding<FragmentEmptyBinding>().imgTimeout.setImageResource(ThemeColors.lightLogo())
        }

        // Only the key's presence matters; its value is never read.
        if (args != null && args.containsKey("fromSplash")) {
            if (activity is MainActivity) {
                (activity as MainActivity).onSplashSkipped()
            }
            getBinding<FragmentEmptyBinding>().titleBarNointernet.setTitleVisibility(View.GONE)
            getBinding<FragmentEmptyBinding>().imgTimeout.setOnClickListener { onRetryClick() }
        } else {
            // The menu button reports taps to onTitleBarButtonClick through this listener.
            getBinding<FragmentEmptyBinding>().titleBarNointernet.setLeftButton(AMSTitleBar.LeftButton.MENU)
            getBinding<FragmentEmptyBinding>().titleBarNointernet.setTitleBarListener(this)
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
