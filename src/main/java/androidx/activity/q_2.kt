package androidx.activity

import android.content.Context

/** The app's preference helper over "CMS_SHARED_PREFERENCES". */
object q_2 {
    private fun prefs(context: Context) = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    /** The string stored under key, "0" when none. */
    fun y(context: Context, key: String) = prefs(context).getString(key, "0") ?: "0"

    /** The flag stored under key, false when none. */
    fun u(context: Context, key: String) = prefs(context).getBoolean(key, false)

    /** Stores value under key. */
    fun L(context: Context, value: String, key: String) = prefs(context).edit().putString(key, value).apply()

    /** Removes key. */
    fun K(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /** Removes key at once (session keys). */
    fun J(context: Context, key: String) = prefs(context).edit().remove(key).commit()
}
