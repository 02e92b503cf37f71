/*
 * Inflates fragment_bookmark without attaching it and holds its root, bookmark title bar and
 * bookmark post list.
 */
package app.k9cineblog.android.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.R
import com.appmysite.baselibrary.custompost.AMSPostListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Views of fragment_bookmark. */
class FragmentBookmarkBinding(
    private val rootView: LinearLayout,
    val titleBar: AMSTitleBar,
    val bookmarkList: AMSPostListComposeView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentBookmarkBinding {
            val root = inflater.inflate(R.layout.fragment_bookmark, container, false) as LinearLayout
            // requireViewById throws IllegalArgumentException when an id is missing, and the cast
            // fails unless the layout's root is a LinearLayout; the container only supplies layout
            // parameters, and the caller attaches the root.
            return FragmentBookmarkBinding(root, ViewCompat.requireViewById(root, R.id.title_bar_bookmark), ViewCompat.requireViewById(root, R.id.bookmark_list))
        }
    }
}
