// Stand-in for the outside chat library: the settings and listener of its chat view
// (AMSChatViewImpl), under the package name the app imports them from.
package chat

import android.content.Intent

/**
 * Which chat to open. [chatType]: 1 URL, 3 script, 4 licence id, 5 account key, 6 app id and key.
 * [Current] keeps the values of the last chat set up.
 */
class ChatConfig(
    val chatType: Int,
    val chatScript: String?,
    val chatUrl: String?,
    val licenceId: String?,
    val accountKey: String?,
    val appId: String?,
    val apiKey: String?
) {
    object Current {
        var chatType: Int = 0
        var licenceId: String? = null
        var accountKey: String? = null
        var chatScript: String? = null
        var chatUrl: String? = null
    }
}

interface ChatEventsListener {
    fun showLoader()
    fun hideLoader()
    fun launchIntentForResult(intent: Intent?)
    fun onChatPageStarted()
    fun onChatPageLoaded()
    fun onChatClosed()
    fun onChatError(s: String)
}
