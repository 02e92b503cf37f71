// Stand-in for the outside UI library: the site picker. It shows the map title and one row per
// site (its name, and its address where the site asks for it); a tap picks the site.
package com.appmysite.baselibrary.mergeapp

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.mergeapp.MapMarkersData
import app.mergeapp.MergeAppListener
import app.mergeapp.model.MultiSiteItem
import com.appmysite.baselibrary.word

class AMSMergeComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: MergeAppListener? = null

    init {
        orientation = VERTICAL
    }

    fun setMergeAppListener(listener: MergeAppListener) {
        this.listener = listener
    }

    fun setMergeAppData(items: MutableList<MultiSiteItem>, mapData: MapMarkersData) {
        removeAllViews()
        if (mapData.title.isNotEmpty()) addView(word(context, mapData.title))
        for (item in items) {
            val text = listOfNotNull(item.appName, item.siteUrl.takeIf { item.showSiteUrl == 1 }).joinToString(" · ")
            addView(word(context, text) {
                for (other in items) other.isSelected = other === item
                listener?.onItemClick(item)
            })
        }
    }
}
