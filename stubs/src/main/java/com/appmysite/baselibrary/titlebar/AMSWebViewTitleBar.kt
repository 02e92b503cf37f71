// Stand-in for the outside UI library: the small bar shown with web content. The app only uses
// it as a view (its clicks are handled by the app), so it is a plain text view.
package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AMSWebViewTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs)
