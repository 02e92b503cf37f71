package app.k9cineblog.android.network

import android.content.Context
import app.k9cineblog.android.network.models.AttributeValues
import app.k9cineblog.android.network.models.login.LoginData
import app.k9cineblog.android.network.models.userProfile.ProfileData
import app.k9cineblog.android.network.models.userProfile.User
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import custompages.AMSPageListValue

/**
 * The app's data shared by the screens: what is stored in "CMS_SHARED_PREFERENCES" (base URL,
 * settings, login, profile, viewed posts, bookmarks) and what is kept in memory for this run.
 */
class APIData {
    /** The settings in memory; getSettings fills it from the stored copy. */
    var settingsResponse: SettingsResponse? = null
    var showPublishDateListing = 0
    var showAuthorOnPost = 0
    /** The posts list's page position, cleared ("") at each fresh load. */
    var currentPageUrl = ""
    /** Filter attributes by id. */
    var attData = HashMap<String, AttributeValues>()
    /** Posts by id, handed to the detail screen. */
    var postDetails = HashMap<String, GetAllPagesResponseList>()
    /** Published pages by id. */
    var pageMap = HashMap<String, GetAllPagesResponseList>()
    /** The child pages handed to the next pages list. */
    var pageItems: List<AMSPageListValue>? = null

    fun getBaseUrl(context: Context) = prefs(context).getString(BASE_URL, "") ?: ""

    fun saveBaseUrl(context: Context, url: String) = prefs(context).edit().putString(BASE_URL, url).apply()

    fun getSettings(context: Context): SettingsResponse? {
        if (settingsResponse == null) settingsResponse = read(context, "settingsData", SettingsResponse::class.java)
        return settingsResponse
    }

    fun getLoginData(context: Context) = read(context, "login_data", LoginData::class.java)

    /** The stored profile (the user object of a login or profile answer), as ProfileData. */
    fun getProfileData(context: Context) = read(context, "user_profile_data", User::class.java)?.let { ProfileData(user = it) }

    fun saveUserProfile(context: Context, json: String) = prefs(context).edit().putString("user_profile_data", json).apply()

    /** Post id to viewed (true) or no longer viewed (false), not yet sent. */
    fun getViewedPosts(context: Context): HashMap<String, Boolean> = readMap(context, "viewed_posts")

    fun saveViewedPosts(map: Map<String, Boolean?>, context: Context) = write(context, "viewed_posts", map)

    /** Post id to bookmarked (true) or removed (false) while offline, not yet sent. */
    fun getOfflineBookmarks(context: Context): HashMap<String, Boolean> = readMap(context, "offline_bookmarks")

    fun saveOfflineBookmarks(map: Map<String, Boolean?>, context: Context) = write(context, "offline_bookmarks", map)

    /** The ids of the posts bookmarked on this device. */
    fun getBookmarkIds(context: Context): ArrayList<String> =
        prefs(context).getString("bookmark_ids", null)?.let { Gson().fromJson(it, object : TypeToken<ArrayList<String>>() {}.type) } ?: ArrayList()

    fun saveBookmarkIds(context: Context, ids: List<String>) = write(context, "bookmark_ids", ids)

    private fun <T> read(context: Context, key: String, type: Class<T>): T? =
        prefs(context).getString(key, "0")?.takeIf { it != "0" && it.isNotEmpty() }?.let { Gson().fromJson(it, type) }

    private fun readMap(context: Context, key: String): HashMap<String, Boolean> =
        prefs(context).getString(key, null)?.let { Gson().fromJson(it, object : TypeToken<HashMap<String, Boolean>>() {}.type) } ?: HashMap()

    private fun write(context: Context, key: String, value: Any) = prefs(context).edit().putString(key, Gson().toJson(value)).apply()

    companion object {
        private const val BASE_URL = "app_base_url"

        var instance = APIData()

        private fun prefs(context: Context) = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

        /** Stores the login answer (json of LoginData): the session, its user's profile and the logged-in flag. */
        fun saveLoginData(context: Context, json: String) {
            prefs(context).edit().putString("login_data", json).putBoolean("isLoggedIn", true).apply()
            Gson().fromJson(json, LoginData::class.java)?.user?.let { instance.saveUserProfile(context, Gson().toJson(it)) }
        }

        /** The master token in use, the key of the pages request; "" when none. */
        fun pagesKey(context: Context) = prefs(context).getString("masterToken", "") ?: ""

        /** Drops what is kept in memory, after the app (store) in use has changed. */
        fun reload(context: Context) {
            instance = APIData()
        }
    }
}
