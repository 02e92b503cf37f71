package app.util

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import app.constants.AppConstants

/** The app's log and a few device and session helpers. */
object AppLog {
    private const val TAG = "App"

    /** Set once a multisite store has been picked in this run. */
    var isSiteChanged = false

    /** The last text handed over by the language screen. */
    var savedValue = ""

    fun log(msg: String) = Log.d(TAG, msg)

    fun debug(msg: String) = Log.d(TAG, msg)

    fun logInfo(msg: String) = Log.i(TAG, msg)

    /** True when the active network is Wi-Fi or cellular, as the screens count it. */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    fun isNightMode(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Stores the credentials of the app to open ("client_id", "client_secret") and uses them from
     * now on; "0" stands for none, and then the app's own credentials are used.
     */
    fun saveClientCredentials(context: Context, clientId: String, clientSecret: String) {
        Prefs.putString(context, clientId, "client_id")
        Prefs.putString(context, clientSecret, "client_secret")
        AppConstants.clientId = if (clientId == "0") AppConstants.defaultClientId else clientId
        AppConstants.clientSecret = if (clientSecret == "0") AppConstants.defaultClientSecret else clientSecret
    }
}
