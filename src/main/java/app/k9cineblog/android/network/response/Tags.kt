/*
 * One api/tags entry; the answer's count is not kept here.
 */
package app.k9cineblog.android.network.response

data class Tags(val id: String? = null, val name: String? = null)
