// Stand-in for the outside UI library: the page list with its own title bar, ad slots and
// loader, error and no-internet states. Rows show page titles; pages with children get ">".
package com.appmysite.baselibrary.custompages

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.word
import custompages.AMSPageListValue
import custompages.PageListConfig
import custompages.PageListListener

class AMSPageListComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: PageListListener? = null
    private val titleBar = AMSTitleBar(context)
    private val topAdView = LinearLayout(context)
    private val bottomAdView = LinearLayout(context)
    private val stateView = word(context, "")
    private val rows = LinearLayout(context)
    private val timeout = Runnable { listener?.onTimeout() }
    private var loading = false

    init {
        orientation = VERTICAL
        rows.orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(rows)
        addView(titleBar)
        addView(topAdView)
        addView(stateView)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(bottomAdView)
        stateView.visibility = GONE
        titleBar.setTitleBarListener { listener?.onLeftButtonClicked(it) }
    }

    fun getTopAdView(): LinearLayout = topAdView

    fun getBottomAdView(): LinearLayout = bottomAdView

    fun setTitleHeading(title: String) {
        titleBar.setTitleBarHeading(title)
    }

    fun setLeftButton(button: AMSTitleBar.LeftButton) {
        titleBar.setLeftButton(button)
    }

    fun setPageListener(listener: PageListListener) {
        this.listener = listener
    }

    /** Shows [pages]; a list below the top level gets a Back button. */
    fun showPageList(pages: MutableList<AMSPageListValue>, config: PageListConfig, isTopLevel: Boolean) {
        if (!isTopLevel) titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        (config.backgroundColor as? Int)?.let { setBackgroundColor(it) }
        rows.removeAllViews()
        for (page in pages) {
            val row = LinearLayout(context)
            (config.tileBackColor as? Int)?.let { row.setBackgroundColor(it) }
            row.addView(word(context, page.title ?: "") { listener?.onPageClicked(page) }.apply { (config.textColor as? Int)?.let(::setTextColor) },
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            if (!page.children.isNullOrEmpty()) row.addView(word(context, ">") { listener?.onArrowClicked(page) })
            rows.addView(row)
        }
        stateView.visibility = GONE
    }

    /** Shows "Loading…"; if nothing hides it within 30 s the listener hears of a timeout. */
    fun showLoader(config: PageListConfig) {
        (config.backgroundColor as? Int)?.let { setBackgroundColor(it) }
        showState("Loading…", false)
        loading = true
        removeCallbacks(timeout)
        postDelayed(timeout, 30_000)
    }

    fun hideLoader() {
        removeCallbacks(timeout)
        if (loading) stateView.visibility = GONE
    }

    fun showErrorView() {
        showState("Something went wrong. Tap to retry", true)
    }

    fun showNoInternetView() {
        showState("No internet connection. Tap to retry", true)
    }

    fun resetView() {
        rows.removeAllViews()
        stateView.visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onResume2()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(timeout)
        listener?.onDetach2()
        super.onDetachedFromWindow()
    }

    private fun showState(text: String, retry: Boolean) {
        loading = false
        stateView.text = text
        stateView.setOnClickListener(if (retry) OnClickListener { listener?.reloadPages() } else null)
        stateView.visibility = VISIBLE
    }
}
