package app.repository

import api.ApiService
import app.constants.AppConstants
import app.k9cineblog.android.base.AppDatabase
import app.k9cineblog.android.base.Bookmark
import base.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import remote.NetworkManager

/**
 * Requests of the start flow and the content screens. masterToken is the raw master token;
 * token / authHeader is the user's "<token_type> <access_token>".
 */
open class SplashRepository(
    val api: ApiService,
    val database: AppDatabase?,
    val networkManager: NetworkManager?
) : BaseRepository() {

    /** Asks the discovery server for the base URL; the caller stores it (APIData.saveBaseUrl, AppConstants.baseUrl). */
    suspend fun fetchBaseUrl() = api.getBaseUrl()

    /** A master token for the client credentials in use (AppConstants.clientId / clientSecret). */
    suspend fun getMasterToken(endpoint: String) = api.getMasterToken(
        endpoint,
        mapOf("client_id" to AppConstants.clientId, "client_secret" to AppConstants.clientSecret, "grant_type" to "client_credentials")
    )

    suspend fun getInitData(masterToken: String) = api.getInit(bearer(masterToken))

    suspend fun getSettings(masterToken: String) = api.getSettings(bearer(masterToken))

    /** query: skip, limit, sorting, search, filter[...] and include (ids); authHeader may be blank for a guest. */
    suspend fun getPosts(authHeader: String, query: Map<String, String>) =
        api.getPosts(bearer(AppConstants.masterToken), authHeader.ifBlank { null }, query)

    suspend fun getBookmarks(authHeader: String, query: Map<String, String>) =
        api.getBookmarks(bearer(AppConstants.masterToken), authHeader, query)

    suspend fun getAllPages(masterToken: String) = api.getPages(bearer(masterToken))

    suspend fun getAllCategories(masterToken: String) = api.getCategories(bearer(masterToken))

    suspend fun getAllTagsSearch(masterToken: String, query: Map<String, String>) = api.getTags(bearer(masterToken), query)

    /** endpoint: AppConstants.bookmarkEndpoint; body {"post_ids": [...]}. */
    suspend fun addBookmark(token: String, endpoint: String, body: Map<String, Any>) =
        api.addBookmark(endpoint, bearer(AppConstants.masterToken), token, body)

    suspend fun removeBookmark(token: String, endpoint: String, body: Map<String, Any>) =
        api.removeBookmark(endpoint, bearer(AppConstants.masterToken), token, body)

    /** baseUrl: AppConstants.baseUrl; body {"post_ids": [...]}. */
    suspend fun sendViewedPosts(token: String, baseUrl: String, body: Map<String, Any>) =
        api.sendViewedPosts(baseUrl + "api/posts/viewed", bearer(AppConstants.masterToken), token, body)

    suspend fun sendUnviewedPosts(token: String, baseUrl: String, body: Map<String, Any>) =
        api.sendUnviewedPosts(baseUrl + "api/posts/unviewed", bearer(AppConstants.masterToken), token, body)

    /** Keeps the offline bookmark changes in the local database. */
    suspend fun updateLocalBookmarks(added: List<String>, deleted: List<String>) = withContext(Dispatchers.IO) {
        database?.bookmarkDao()?.run {
            insert(added.map { Bookmark(it) })
            delete(deleted)
        }
    }

    companion object {
        fun bearer(token: String) = "Bearer $token"
    }
}
