/*
 * Holds the page-list layout's root and the compose list view inside it.
 */
package databinding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.custompages.AMSPageListComposeView

/** Views of fragment_page_list_compose. */
class PageListBinding(
    private val rootView: FrameLayout,
    val listView: AMSPageListComposeView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
