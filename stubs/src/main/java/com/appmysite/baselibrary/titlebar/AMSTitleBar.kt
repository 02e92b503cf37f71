// Stand-in for the outside UI library: the title bar every screen uses.
package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import com.appmysite.baselibrary.word

/** What a title bar reports. Only the left button must be handled. */
fun interface AMSTitleBarListener {
    fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton)
    fun onTitleBarRightButton(button: AMSTitleBar.RightButton) {}
    fun onSearchTextChanged(text: String) {}
    fun onSearchClosed() {}
}

/**
 * A row with the left button as a word ("Back", "Menu"), the heading, and the right buttons
 * ("Search", "Bookmarks"). "Search" also opens a search field that reports its text; "Close"
 * ends the search.
 */
class AMSTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class LeftButton { MENU, NONE, BACK }
    enum class RightButton { SEARCH, BOOK }

    private var listener: AMSTitleBarListener? = null
    private var leftButton = LeftButton.BACK
    private val left = word(context, "") { listener?.onTitleBarLeftButton(leftButton) }
    private val heading = word(context, "")
    private val search = EditText(context)
    private val close = word(context, "Close") { closeSearch() }
    private val right = LinearLayout(context)

    init {
        orientation = HORIZONTAL
        search.hint = "Search"
        search.doAfterTextChanged { listener?.onSearchTextChanged(it.toString()) }
        addView(left)
        addView(heading, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(search, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
        addView(right)
        showSearch(false)
        setLeftButton(LeftButton.BACK)
    }

    fun setTitleBarListener(listener: AMSTitleBarListener) {
        this.listener = listener
    }

    fun setTitleBarHeading(title: String) {
        heading.text = title
    }

    fun setTitleBarStaticHeading(title: String) {
        heading.text = title
    }

    fun setTitleVisibility(visibility: Int) {
        heading.visibility = visibility
    }

    fun setLeftButton(button: LeftButton) {
        leftButton = button
        left.text = if (button == LeftButton.MENU) "Menu" else "Back"
        left.visibility = if (button == LeftButton.NONE) GONE else VISIBLE
    }

    fun setRightButton(buttons: List<RightButton>) {
        right.removeAllViews()
        for (button in buttons) {
            right.addView(word(context, if (button == RightButton.SEARCH) "Search" else "Bookmarks") {
                if (button == RightButton.SEARCH) showSearch(true)
                listener?.onTitleBarRightButton(button)
            })
        }
    }

    private fun showSearch(on: Boolean) {
        heading.visibility = if (on) GONE else VISIBLE
        search.visibility = if (on) VISIBLE else GONE
        close.visibility = search.visibility
    }

    private fun closeSearch() {
        search.setText("")
        showSearch(false)
        listener?.onSearchClosed()
    }
}
