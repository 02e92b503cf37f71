// Stand-in for the outside UI library: the settings panel. It shows a "Settings" heading; a tap
// on it is passed to the listener u (D()).
package com.appmysite.baselibrary.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.appmysite.baselibrary.word

class AMSSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface Listener {
        fun D()
    }

    var u: Listener? = null

    init {
        orientation = VERTICAL
        addView(word(context, "Settings") { u?.D() })
    }
}
