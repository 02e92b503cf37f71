package app.k9cineblog.android.network.response

/** Answer of the base-URL lookup: the API server to use from now on. */
data class BaseUrlResponse(val base_url: String = "")
