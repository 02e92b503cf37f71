/*
 * Inflates fragment_page_detail without attaching it and holds its root, title bar, full_view text
 * view and detail web view.
 */
package app.k9cineblog.android.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.R
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Views of fragment_page_detail. */
class FragmentPageDetailBinding(
    private val rootView: LinearLayout,
    val titleBar: AMSTitleBar,
    val fullView: TextView,
    val webView: WebView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentPageDetailBinding {
            val root = inflater.inflate(R.layout.fragment_page_detail, container, false) as LinearLayout
            // The views come in constructor order: title bar, text view, web view; requireViewById
            // throws IllegalArgumentException for a missing id, and a root that is not a
            // LinearLayout fails the cast above.
            return FragmentPageDetailBinding(
                root, ViewCompat.requireViewById(root, R.id.title_bar_detail), ViewCompat.requireViewById(root, R.id.full_view),
                ViewCompat.requireViewById(root, R.id.detail_web_view)
            )
        }
    }
}
