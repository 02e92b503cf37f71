package app.k9cineblog.android

import android.app.Application
import android.content.SharedPreferences
import app.util.Prefs
import app.util.AppLog

class MainApplication : Application() {

    /** The app's stored values ("CMS_SHARED_PREFERENCES", the file Prefs uses): tokens and the like. */
    val preferences by lazy { Preferences(getSharedPreferences("CMS_SHARED_PREFERENCES", MODE_PRIVATE)) }

    override fun onCreate() {
        super.onCreate()
        app.language.LanguageUtils.context = this
        // The app picked last (MyApps, multisite) stays the one whose credentials are used.
        AppLog.saveClientCredentials(this, Prefs.getString(this, "client_id"), Prefs.getString(this, "client_secret"))
    }

    class Preferences(private val prefs: SharedPreferences) {
        fun getString(key: String): String? = prefs.getString(key, null)

        fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

        fun remove(key: String) = prefs.edit().remove(key).apply()
    }
}
