/*
 * Holds the full-view layout's root and its two web-view containers, its close-button compose
 * view, its scroll view and its two web views.
 */
package databinding

import android.webkit.WebView
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding

/** Views of fragment_full_view. */
class PageDetailBinding(
    private val rootView: LinearLayout,
    val constWebView: ConstraintLayout,
    val constWebView2: ConstraintLayout,
    val imageCross: ComposeView,
    val nestedScroll: NestedScrollView,
    val videoView: WebView,
    val videoView2: WebView
) : ViewBinding {
    /**
     * Typed root, so callers need no cast.
     */
    override fun getRoot(): LinearLayout = rootView
}
