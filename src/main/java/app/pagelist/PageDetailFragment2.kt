/*
 * Shows an HTML string passed in the arguments inside one of two web views, chosen by whether the
 * HTML contains an iframe, and shows only the matching container. The binding is built by hand
 * from the layout. The chosen WebView gets JavaScript, DOM storage and its clients before the HTML
 * is loaded, and a chrome client moves page video into a landscape fullscreen overlay on the decor
 * view. Back and a Compose close button both restore the host's navigation and remove the
 * fragment, or pop the back stack when the host is not HomeActivity.
 */
package app.pagelist

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBindings
import app.k9cineblog.android.R
import app.k9cineblog.android.ui.activities.HomeActivity
import api.ApiClientProvider
import api.ApiService
import base.BaseFragment
import base.BaseRepository
import databinding.PageDetailBinding
import app.repository.SplashRepository
import app.util.AppLog
import app.ui.viewmodel.SplashViewModel

class PageDetailFragment2 :
    BaseFragment<SplashViewModel, PageDetailBinding, SplashRepository>() {

    /**
     * HTML from the DataUrl argument with the 20px border-radius rules stripped; it stays null
     * when the argument is absent.
     */
    private var dataUrl: String? = null

    /**
     * The web view in use, set in onViewCreated and switched to videoView2 for iframe content;
     * both clients read this field, so they act on whichever view was chosen.
     */
    private lateinit var videoView: WebView


    /**
     * Builds PageDetailBinding from fragment_full_view by looking up each child in turn; the first
     * lookup that returns null ends the chain, and the exception reports that id.
     */
    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): PageDetailBinding {
        val layout = inflater.inflate(
            R.layout.fragment_full_view, container, false
        )
        // Tracks the id of the child being looked up, so a missing one can be reported
        var missingId = R.id.const_web_view
        val const_web_view = ViewBindings.findChildViewById<ConstraintLayout>(layout, R.id.const_web_view)
        if (const_web_view != null) {
            missingId = R.id.const_web_view2
            val const_web_view2 = ViewBindings.findChildViewById<ConstraintLayout>(layout, R.id.const_web_view2)
            if (const_web_view2 != null) {
                missingId = R.id.imageCross
                val imageCross = ViewBindings.findChildViewById<ComposeView>(layout, R.id.imageCross)
                if (imageCross != null) {
                    missingId = R.id.nestedScroll
                    val nestedScroll = ViewBindings.findChildViewById<NestedScrollView>(layout, R.id.nestedScroll)
                    if (nestedScroll != null) {
                        missingId = R.id.videoView
                        val videoView = ViewBindings.findChildViewById<WebView>(layout, R.id.videoView)
                        if (videoView != null) {
                            missingId = R.id.videoView2
                            val videoView2 = ViewBindings.findChildViewById<WebView>(layout, R.id.videoView2)
                            if (videoView2 != null) {
                                // All six children were found; the root is cast to LinearLayout,
                                // so the layout root must be one.
                                return PageDetailBinding(
                                    layout as LinearLayout, const_web_view, const_web_view2,
                                    imageCross, nestedScroll, videoView, videoView2
                                )
                            }
                        }
                    }
                }
            }
        }
        // Turns the first missing id into its resource name for the message; for example, a layout
        // lacking only videoView2 reports that id after the other five lookups succeed.
        val resourceName = layout.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Builds a SplashRepository on the API service from ApiClientProvider, passing null for its
     * other two arguments.
     */
    override fun createRepository(): SplashRepository {
        val apiService = ApiClientProvider.get()

        return SplashRepository(
            apiService, null, null
        )
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    // BaseFragment puts its own back callback on top at every resume, so Back lands here.
    override fun handleBackPress() = HomeNavigationAction(this)()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it handles Back only while the
        // fragment is started and is removed when the fragment is destroyed; it is enabled from
        // the start.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {

                override fun handleOnBackPressed() {
                    // requireActivity throws once the fragment is detached; the catch keeps a late
                    // Back from propagating and only prints the trace.
                    try {
                        // Inside HomeActivity, the navigation hidden in onViewCreated is shown
                        // again before this fragment is removed; any other host just pops its back
                        // stack.
                        if (requireActivity() is HomeActivity) {
                            (requireActivity() as HomeActivity).showNavigation()
                            (requireActivity() as HomeActivity).removeFragment(this@PageDetailFragment2)
                        } else {
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as HomeActivity).hideNavigation()
        // Starts with the first web view; the iframe check below may replace it, and all settings
        // come afterwards, so only the chosen view is configured.
        videoView = binding.videoView

        arguments?.let { bundle ->
            try {
                // Only a present key is read, so dataUrl keeps null when the argument is missing.
                if (bundle.containsKey("DataUrl")) {
                    dataUrl = bundle.getString("DataUrl")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (dataUrl != null) {
            // Both spellings of the 20px corner rule are removed, e.g.
            // style="border-radius:20px;color:red" becomes style="color:red"; other radius values
            // stay.
            dataUrl = dataUrl!!.replace(
                "border-radius: 20px;",
                ""
            )
            dataUrl = dataUrl!!.replace(
                "border-radius:20px;",
                ""
            )
            // Logs the HTML after stripping, before any view is chosen or loaded.
            AppLog.log(dataUrl!!)
        }
        // Content with an iframe is shown in the second web view
        if (dataUrl?.contains("iframe") == true) {
            videoView = binding.videoView2
        }
        // Close button in the top-end corner
        binding.imageCross.setContent {
            // The outer box spans the width with 16dp side padding and 12.3dp bottom padding, and
            // the button is aligned to its end.
            Box(modifier = Modifier
                .padding(start = 16.dp, end = 16.dp)
                .fillMaxWidth()
                .padding(bottom = 12.3.dp)) {
                // The 10% white circle is drawn before the clip, so the 7 percent rounded clip
                // bounds only the click ripple and the icon.
                Box(modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .background(ComposeColor(Color.parseColor("#FFFFFF")).copy(alpha = 0.1f), CircleShape)
                    .clip(RoundedCornerShape(7))
                    .clickable {
                        // Same exit as the Back callback: show navigation and remove the fragment
                        // in HomeActivity, else pop the back stack; errors are only printed.
                        try {
                            if (requireActivity() is HomeActivity) {
                                (requireActivity() as HomeActivity).showNavigation()
                                (requireActivity() as HomeActivity).removeFragment(this@PageDetailFragment2)
                            } else {
                                requireActivity().supportFragmentManager.popBackStack()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }) {
                    // The 27x24dp size with 6dp top and bottom padding leaves the close icon a
                    // 27x12dp area to draw in.
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = "",
                        modifier = Modifier
                            .size(27.dp, 24.dp)
                            .padding(top = 6.dp, bottom = 6.dp)
                            .align(Alignment.TopEnd)
                    )
                }
            }
        }

        // The transparent background gives the web view no opaque fill of its own over its
        // container.
        videoView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        // JavaScript and DOM storage are enabled for the loaded HTML's scripts; overview mode with
        // a wide viewport fits wide content to the view's width.
        videoView.settings.javaScriptEnabled = true
        videoView.settings.loadWithOverviewMode = true
        videoView.settings.useWideViewPort = true
        videoView.settings.domStorageEnabled = true
        // Lets the web view scroll together with a nested-scrolling parent such as nestedScroll.
        videoView.isNestedScrollingEnabled = true

        videoView.isHorizontalScrollBarEnabled = true
        videoView.isVerticalScrollBarEnabled = true
        // onPageFinished adds nothing; onPageStarted makes the chosen view visible as soon as
        // loading begins, while the chrome client hides it during fullscreen.
        videoView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                videoView.visibility = View.VISIBLE
            }
        }
        // The fullscreen view supplied by the page, its callback and the system UI flags it
        // replaced; shared by both chrome callbacks.
        var customView: View? = null
        var customViewCallback: WebChromeClient.CustomViewCallback? = null
        var previousUiFlags = 0
        videoView.webChromeClient = object : WebChromeClient() {

            @SuppressLint("SourceLockedOrientationActivity")
            override fun onHideCustomView() {
                // Leaving fullscreen returns to portrait, restores the system bars and hides the
                // custom view, which stays attached to the decor view until the next show
                // replaces it; the page is told through its callback.
                super.onHideCustomView()
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requireActivity().window?.decorView?.systemUiVisibility = previousUiFlags
                customView?.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                customViewCallback?.onCustomViewHidden()
                // Clearing the callback makes a repeated hide skip notifying the page again.
                customViewCallback = null
            }

            // Entering fullscreen hides the web view, takes any earlier custom view off the decor
            // view, forces landscape and adds the page's view over the whole decor view.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                videoView.visibility = View.GONE
                customView?.let {
                    (requireActivity().window?.decorView as FrameLayout).removeView(customView)
                }
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                customView = view
                (requireActivity().window?.decorView as FrameLayout).addView(
                    customView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                customView!!.visibility = View.VISIBLE
                customViewCallback = callback
                // The current flags are saved before the immersive ones are set; reversing these
                // steps would make onHideCustomView restore the immersive flags.
                previousUiFlags = requireActivity().window?.decorView?.systemUiVisibility ?: 0
                // Sticky immersive mode hides the status and navigation bars and lays content out
                // behind them; a swipe shows the bars only briefly.
                requireActivity().window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }

        // Iframe content shows only the second container and hides the scroll view; otherwise the
        // first container and the scroll view are shown.
        if (dataUrl?.contains("iframe") == true) {
            binding.constWebView.visibility = View.GONE
            binding.constWebView2.visibility = View.VISIBLE
            binding.nestedScroll.visibility = View.GONE
        } else {
            binding.constWebView2.visibility = View.GONE
            binding.constWebView.visibility = View.VISIBLE
            binding.nestedScroll.visibility = View.VISIBLE
        }
        // Loads the HTML as UTF-8 text/html with no history URL; a null dataUrl loads an empty
        // document.
        videoView.loadDataWithBaseURL("", dataUrl ?: "", "text/html", "UTF-8", null)
    }

}
