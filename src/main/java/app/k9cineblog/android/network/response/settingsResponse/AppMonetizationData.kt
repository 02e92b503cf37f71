package app.k9cineblog.android.network.response.settingsResponse

/** An ad slot: adStatus "active" and type "app_open" make an app-open ad. */
data class AppMonetizationData(
    val id: Int? = null,
    val adStatus: String? = null,
    val type: String? = null,
    val androidAdUnitId: String? = null
)
