// Stand-in for the outside chat library: the chat view. Started with a(), it shows which chat it
// opened ("Chat <type>: <source>") and an "Attach" word that asks the app to pick a file, whose
// result comes back through d(); e() closes the chat.
package com.appmysite.chatlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import chat.ChatConfig
import chat.ChatEventsListener
import com.appmysite.baselibrary.word

class AMSChatViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var config: ChatConfig? = null
    private var listener: ChatEventsListener? = null
    private val chat = word(context, "")
    private val attached = word(context, "")

    init {
        orientation = VERTICAL
        addView(chat)
        addView(word(context, "Attach") {
            listener?.launchIntentForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"))
        })
        addView(attached)
    }

    fun setChatConfig(config: ChatConfig) {
        this.config = config
    }

    fun setChatEventsListener(listener: ChatEventsListener) {
        this.listener = listener
    }

    fun setNavigationHeight(height: Int) {
        setPadding(0, 0, 0, height)
    }

    /** Opens the chat the config names, or reports an error when it names none. */
    fun a(context: Context, activity: Activity) {
        val c = config
        val source = when (c?.chatType) {
            1 -> c.chatUrl
            3 -> c.chatScript
            4 -> c.licenceId
            5 -> c.accountKey
            6 -> c.appId
            else -> null
        }
        if (c == null || source.isNullOrEmpty()) {
            listener?.onChatError("No chat is set up")
            return
        }
        listener?.showLoader()
        listener?.onChatPageStarted()
        chat.text = "Chat ${c.chatType}: $source"
        listener?.onChatPageLoaded()
        listener?.hideLoader()
    }

    /** Takes the file the user picked for the chat. */
    fun d(data: Intent?) {
        attached.text = data?.data?.let { "Attached: $it" } ?: "Nothing attached"
    }

    /** Closes the chat. */
    fun e() {
        chat.text = ""
        attached.text = ""
        listener?.onChatClosed()
    }
}
