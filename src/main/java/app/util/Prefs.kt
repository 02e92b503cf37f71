package app.util

import android.content.Context

/** The app's preference helper over "CMS_SHARED_PREFERENCES". */
object Prefs {
    private fun prefs(context: Context) = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    /** The string stored under key, "0" when none. */
    fun getString(context: Context, key: String) = prefs(context).getString(key, "0") ?: "0"

    /** The flag stored under key, false when none. */
    fun getBoolean(context: Context, key: String) = prefs(context).getBoolean(key, false)

    /** Stores value under key. */
    fun putString(context: Context, value: String, key: String) = prefs(context).edit().putString(key, value).apply()

    /** Removes key. */
    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /** Removes key at once (session keys). */
    fun removeNow(context: Context, key: String) = prefs(context).edit().remove(key).commit()
}
