// Stand-in for the outside UI library: the profile screen frame. The app fills the title bar
// (n), the content (m, a ComposeView) and the version line (o, drawn in the colour v).
package com.appmysite.baselibrary.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

class AMSProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val n = AMSTitleBar(context)
    val m = ComposeView(context)
    val o = TextView(context)
    val v = Color.DarkGray

    init {
        orientation = VERTICAL
        addView(n)
        addView(m, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(o)
    }
}
