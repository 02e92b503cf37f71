// Stand-in for the outside UI library: the change-password screen frame. The app fills its
// title bar and its content (a ComposeView).
package com.appmysite.baselibrary.changePassword

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

class AMSChangePasswordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val amsTitleBar = AMSTitleBar(context)
    val composeView = ComposeView(context)

    init {
        orientation = VERTICAL
        addView(amsTitleBar)
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
