/*
 * Answer of api/token; access_token is sent as the Authorization Bearer value.
 */
package app.k9cineblog.android.network.response

data class MasterTokenResponse(val access_token: String = "", val token_type: String? = null)
