// Stand-in for the outside UI library: the attribute filter. Each attribute shows its label and
// its values as "[x] value" / "[ ] value" rows that toggle on tap; Reset, Clear and Apply report
// to the listener.
package com.appmysite.baselibrary.posts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.appmysite.baselibrary.word

/** A row of the filter (an attribute, or one of its values): the app's row type implements it. */
interface AMSFilterValue {
    val label: String?
    var selected: Boolean
    val children: List<AMSFilterValue>?
}

/** What the filter reports; [T] is the app's row type. */
interface AMSFilterListener<T : AMSFilterValue> {
    fun submitAttributes(list: MutableList<T>)
    fun onReset()
    fun onClear()
}

class AMSFilterComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: AMSFilterListener<AMSFilterValue>? = null
    private val rows = LinearLayout(context)

    var filterItems: MutableList<out AMSFilterValue> = mutableListOf()

    init {
        orientation = VERTICAL
        rows.orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(rows)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val buttons = LinearLayout(context)
        buttons.addView(word(context, "Reset") { listener?.onReset() })
        buttons.addView(word(context, "Clear") {
            for (item in filterItems) item.children?.forEach { it.selected = false }
            refreshList()
            listener?.onClear()
        })
        @Suppress("UNCHECKED_CAST")
        buttons.addView(word(context, "Apply") { listener?.submitAttributes(filterItems as MutableList<AMSFilterValue>) })
        addView(buttons)
    }

    @Suppress("UNCHECKED_CAST")
    fun setFilterListener(listener: AMSFilterListener<*>) {
        this.listener = listener as AMSFilterListener<AMSFilterValue>
    }

    fun refreshList() {
        rows.removeAllViews()
        for (item in filterItems) {
            rows.addView(word(context, item.label ?: ""))
            for (value in item.children.orEmpty()) {
                val row = word(context, "")
                row.text = mark(value)
                row.setOnClickListener {
                    value.selected = !value.selected
                    row.text = mark(value)
                }
                rows.addView(row)
            }
        }
    }

    private fun mark(value: AMSFilterValue) = (if (value.selected) "[x] " else "[ ] ") + (value.label ?: "")
}
