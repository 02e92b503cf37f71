package api

import app.k9cineblog.android.network.models.login.LoginData
import app.k9cineblog.android.network.models.login.LogoutData
import app.k9cineblog.android.network.models.userProfile.ProfileData
import app.k9cineblog.android.network.response.BaseUrlResponse
import app.k9cineblog.android.network.response.Categories
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.network.response.InitApiResponse
import app.k9cineblog.android.network.response.MasterTokenResponse
import app.k9cineblog.android.network.response.PostListResponse
import app.k9cineblog.android.network.response.Tags
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The backend API. Paths are relative to the base URL (AppConstants.baseUrl, see ApiClientProvider).
 * "Authorization: Bearer <master token>" identifies the app (419 when the token is unknown or
 * expired); "X-User-Token: [<token_type> ]<access_token>" identifies the logged-in user (401 when
 * unknown). Bodies and answers are JSON; errors answer {"message": "...", "errors": [{"message": "..."}]}.
 */
interface ApiService {

    /** GET api/base-url, no auth: {"base_url": "http://host:port/"}. Asked on AppConstants.discoveryUrl. */
    @GET("api/base-url")
    suspend fun getBaseUrl(): BaseUrlResponse

    /** POST {endpoint} (AppConstants.MASTER_TOKEN_ENDPOINT = "api/token"), no auth, body
     *  {"client_id", "client_secret", "grant_type": "client_credentials"}: {"access_token", "token_type"}; 401 on bad credentials. */
    @POST
    suspend fun getMasterToken(@Url endpoint: String, @Body body: Map<String, String>): MasterTokenResponse

    /** GET api/init, master: {"_id", "init_updated_at"} (the settings' _id and last change time). */
    @GET("api/init")
    suspend fun getInit(@Header("Authorization") master: String): InitApiResponse

    /** GET api/settings, master: the app's SettingsResponse. */
    @GET("api/settings")
    suspend fun getSettings(@Header("Authorization") master: String): SettingsResponse

    /** GET api/posts?skip&limit&sorting=featured|desc|asc&search&filter[<attribute id>]=<id,id>, master
     *  and optional user (then each post carries "bookmarked"): {"data": [post], "total", "filter": {"attributeList": [...]}}. */
    @GET("api/posts")
    suspend fun getPosts(@Header("Authorization") master: String, @Header("X-User-Token") user: String?,
                         @QueryMap query: Map<String, String>): PostListResponse

    /** GET api/bookmarks?skip&limit, master + user: the user's bookmarked posts, as api/posts. */
    @GET("api/bookmarks")
    suspend fun getBookmarks(@Header("Authorization") master: String, @Header("X-User-Token") user: String,
                             @QueryMap query: Map<String, String>): PostListResponse

    /** POST {endpoint} (AppConstants.bookmarkEndpoint = "api/bookmarks"), master + user, body {"post_ids": [id]}: adds them. */
    @POST
    suspend fun addBookmark(@Url endpoint: String, @Header("Authorization") master: String,
                            @Header("X-User-Token") user: String, @Body body: Map<String, @JvmSuppressWildcards Any>)

    /** DELETE {endpoint} (AppConstants.bookmarkEndpoint), master + user, body {"post_ids": [id]}: removes them. */
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun removeBookmark(@Url endpoint: String, @Header("Authorization") master: String,
                               @Header("X-User-Token") user: String, @Body body: Map<String, @JvmSuppressWildcards Any>)

    /** POST {base}api/posts/viewed, master + user, body {"post_ids": [id]}: marks them viewed. */
    @POST
    suspend fun sendViewedPosts(@Url url: String, @Header("Authorization") master: String,
                                @Header("X-User-Token") user: String, @Body body: Map<String, @JvmSuppressWildcards Any>)

    /** POST {base}api/posts/unviewed, master + user, body {"post_ids": [id]}: marks them not viewed. */
    @POST
    suspend fun sendUnviewedPosts(@Url url: String, @Header("Authorization") master: String,
                                  @Header("X-User-Token") user: String, @Body body: Map<String, @JvmSuppressWildcards Any>)

    /** GET api/pages, master: every page [{"id", "title", "status", "level", "parent", "content"}]. */
    @GET("api/pages")
    suspend fun getPages(@Header("Authorization") master: String): List<GetAllPagesResponseList>

    /** GET api/categories, master: [{"id", "name", "count"}]. */
    @GET("api/categories")
    suspend fun getCategories(@Header("Authorization") master: String): List<Categories>

    /** GET api/tags?search&skip&limit, master: [{"id", "name", "count"}] whose name contains search. */
    @GET("api/tags")
    suspend fun getTags(@Header("Authorization") master: String, @QueryMap query: Map<String, String>): List<Tags>

    /** POST api/login, master, body {"email", "password"}: {"token_type", "access_token", "user": user};
     *  401 with a message on bad credentials. */
    @POST("api/login")
    suspend fun login(@Header("Authorization") master: String, @Body body: Map<String, String>): LoginData

    /** PUT api/profile, master + user, body {"first_name", "last_name", ...}: {"message", "user": user}. */
    @PUT("api/profile")
    suspend fun updateProfile(@Header("Authorization") master: String, @Header("X-User-Token") user: String,
                              @Body body: Map<String, String>): ProfileData

    /** POST api/profile/password, master + user, body {"old_password", "new_password"}: {"message"};
     *  422 with a message when the old password is wrong. */
    @POST("api/profile/password")
    suspend fun changePassword(@Header("Authorization") master: String, @Header("X-User-Token") user: String,
                               @Body body: Map<String, String>): ProfileData

    /** POST api/logout, master + user: {"message"}; the user token stops working. */
    @POST("api/logout")
    suspend fun logout(@Header("Authorization") master: String, @Header("X-User-Token") user: String): LogoutData

    /** DELETE api/profile, master + user: {"message"}; the user and the token are removed. */
    @HTTP(method = "DELETE", path = "api/profile")
    suspend fun deleteAccount(@Header("Authorization") master: String, @Header("X-User-Token") user: String): LogoutData
}
