package app.k9cineblog.android.network.response

/** One value of a filter attribute (a category, a tag, ...). */
data class Values(var id: String? = null, var name: String? = null)
