/*
 * One api/categories entry; the answer's count is not kept here.
 */
package app.k9cineblog.android.network.response

data class Categories(val id: String? = null, val name: String? = null)
