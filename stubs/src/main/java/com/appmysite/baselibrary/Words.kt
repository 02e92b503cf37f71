// Stand-in for the outside UI library: the one helper its views share.
package com.appmysite.baselibrary

import android.content.Context
import android.widget.TextView

/** A padded TextView showing [text]; with [onClick] it works as a button with a word on it. */
internal fun word(context: Context, text: String, onClick: (() -> Unit)? = null): TextView =
    TextView(context).apply {
        this.text = text
        setPadding(16, 16, 16, 16)
        if (onClick != null) setOnClickListener { onClick() }
    }
