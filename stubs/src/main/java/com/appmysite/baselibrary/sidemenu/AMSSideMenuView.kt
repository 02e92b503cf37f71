// Stand-in for the outside UI library: the side menu panel. It shows a "Menu" heading; a tap on
// it is passed to the listener J (e1()).
package com.appmysite.baselibrary.sidemenu

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.appmysite.baselibrary.word

class AMSSideMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface Listener {
        fun e1()
    }

    var J: Listener? = null

    init {
        orientation = VERTICAL
        addView(word(context, "Menu") { J?.e1() })
    }
}
