/*
 * Answer of profile update and password change: the server's message and, when sent, the updated
 * user.
 */
package app.k9cineblog.android.network.models.userProfile

data class ProfileData(val message: String? = null, val user: User? = null)

/** registerType 0: an e-mail account. */
data class User(
    val registerType: Int? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email_address: String? = null
)
