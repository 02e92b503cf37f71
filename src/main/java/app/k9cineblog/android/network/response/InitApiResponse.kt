package app.k9cineblog.android.network.response

/** _id names the app's settings; init_updated_at changes whenever they change. */
data class InitApiResponse(val _id: String? = null, val init_updated_at: String? = null)
