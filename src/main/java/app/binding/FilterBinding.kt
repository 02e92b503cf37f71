/*
 * Holds the inflated fragment_filter root with its filter view and title bar; getRoot returns that
 * root as a RelativeLayout.
 */
package app.binding

import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.posts.AMSFilterComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Views of fragment_filter. */
class FilterBinding(
    private val rootView: RelativeLayout,
    val filterView: AMSFilterComposeView,
    val titleBar: AMSTitleBar
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
