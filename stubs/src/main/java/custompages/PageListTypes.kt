// Stand-in for the outside UI library: the row, settings and listener types of its page list
// (AMSPageListComposeView), under the package name the app imports them from.
package custompages

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** One page of the tree; [children] are the pages one level down. */
class AMSPageListValue {
    var id: String? = null
    var title: String? = null
    var parent: String? = null
    var children: List<AMSPageListValue>? = null
}

/** Look of the list as the app read it from its settings; colours given as Int are applied. */
class PageListConfig {
    var layout: String = "1"
    var backgroundColor: Any? = null
    var textColor: Any? = null
    var tileBackColor: Any? = null
}

interface PageListListener {
    fun onLeftButtonClicked(b: AMSTitleBar.LeftButton)
    fun onPageClicked(positionItem: AMSPageListValue)
    fun onArrowClicked(positionItem: AMSPageListValue)
    fun onTimeout()
    fun reloadPages()
    fun onResume2()
    fun onDetach2()
}
