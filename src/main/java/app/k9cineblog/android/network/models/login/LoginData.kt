/*
 * Login answer; token_type and access_token make up the X-User-Token value.
 */
package app.k9cineblog.android.network.models.login

import app.k9cineblog.android.network.models.userProfile.User

data class LoginData(val token_type: String? = null, val access_token: String? = null, val user: User? = null)
