/*
 * Holds the fragment_post_blog_list root with its post list view and posts title bar, returning
 * the root as a FrameLayout.
 */
package app.k9cineblog.android.databinding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.custompost.AMSPostListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Views of fragment_post_blog_list. */
class FragmentPostBlogListBinding(
    private val rootView: FrameLayout,
    val postView: AMSPostListComposeView,
    val titleBarPosts: AMSTitleBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
