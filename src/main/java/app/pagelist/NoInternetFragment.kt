/*
 * Shows an offline screen on top of BaseFragment, which supplies the binding, SplashViewModel and
 * SplashRepository from the three overrides. Back presses close the hosting activity instead of
 * popping the fragment. The logo and background follow the theme mode and the device night
 * setting. When opened with a "fromSplash" argument, it tells MainActivity the splash was skipped,
 * hides the title, and makes the image trigger a retry. Otherwise it shows a menu button and
 * routes title bar events here.
 */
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
import app.util.AppLog
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import app.databinding.FragmentEmptyBinding
import api.ApiClientProvider
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.color.ColorConverter

class NoInternetFragment : BaseFragment<SplashViewModel, FragmentEmptyBinding, SplashRepository>(), TitleBarListener {

    override fun onTitleBarBack() {}
    override fun onSearchTextChanged(textValue: String) {}
    /**
     * Retry hands this fragment and 0 to ViewClickHandler and clicks the root view. requireView
     * throws if this is called while no view exists.
     */
    fun onRetryClick() = ViewClickHandler(this, 0).onClick(requireView())
    override fun onTitleBarRightButton(button: AMSTitleBar.RightButton) {}

    /**
     * This is reached for the MENU button set in the non-splash path and is forwarded to the base
     * fragment's setTitleBarButton.
     */
    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun createRepository(): SplashRepository {
        val client = ApiClientProvider.get()
        return SplashRepository(client, null, null)
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentEmptyBinding =
        FragmentEmptyBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle, so it only intercepts back while the
        // fragment is started. If the fragment is detached, requireActivity throws and the
        // exception is only printed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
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
        if (ThemeColors.themeMode === RtlFlags.ThemeMode.DARK) {
            getBinding().imgTimeout.setImageResource(ThemeColors.darkLogo())
            getBinding().layoutEmpty.setBackgroundColor(ColorConverter.toArgb(ThemeColors.backgroundColor()))
        }
        // This check runs after the dark-mode branch. With themeMode DARK but the device in day
        // mode, the image ends up as the light logo while the background stays dark.
        if (!AppLog.isNightMode(requireContext())) {
            getBinding().imgTimeout.setImageResource(ThemeColors.lightLogo())
        }

        // Only the key's presence matters; its value is never read.
        if (args != null && args.containsKey("fromSplash")) {
            if (activity is MainActivity) {
                (activity as MainActivity).onSplashSkipped()
            }
            getBinding().titleBarNointernet.setTitleVisibility(View.GONE)
            getBinding().imgTimeout.setOnClickListener { onRetryClick() }
        } else {
            getBinding().titleBarNointernet.setLeftButton(AMSTitleBar.LeftButton.MENU)
            getBinding().titleBarNointernet.setTitleBarListener(this)
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
