package app.constants

/** The app's fixed values and the credentials and tokens in use. */
object AppConstants {
    /** The server asked for the API base URL when none is stored; the system property "app.discovery.url" overrides it. */
    val discoveryUrl: String get() = System.getProperty("app.discovery.url") ?: "http://127.0.0.1:8080/"

    /** The API base URL in use (ends in "/"); SplashFragment sets it from the stored "app_base_url". */
    var baseUrl = discoveryUrl

    const val type = "cms"

    /** The app's own client credentials, used until a store or an app is picked. */
    const val defaultClientId = "k9cineblog-android"
    const val defaultClientSecret = "k9cineblog-android-secret"

    var clientId = defaultClientId
    var clientSecret = defaultClientSecret
    var masterToken = ""
    var adminToken = ""

    const val MASTER_TOKEN_ENDPOINT = "api/token"
    const val bookmarkEndpoint = "api/bookmarks"
}
