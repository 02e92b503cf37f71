/*
 * Answer of logout and account deletion: only the server's message.
 */
package app.k9cineblog.android.network.models.login

data class LogoutData(val message: String? = null)
