package app.network

import app.myapps.AmsItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The builder-account API used by its sign-in form and the "my apps" screen. "Authorization: Bearer <admin token>"
 * (AppConstants.adminToken, stored as "admin_token"); 401 when the token is unknown.
 */
interface AdminApiService {

    /** POST api/admin/login {"email", "password"}: 200 {"token_type", "access_token"}; 422 {"message"} when refused. */
    @POST("api/admin/login")
    suspend fun login(@Body body: Map<String, String>): Map<String, String>

    /** GET api/admin/apps?skip&limit&search, admin: the account's apps whose name contains search,
     *  [{"clientId", "clientSecret", "appName"}] (AmsItem). */
    @GET("api/admin/apps")
    suspend fun getApps(@Header("Authorization") admin: String, @QueryMap query: Map<String, String>): List<AmsItem>

    /** POST api/admin/logout, admin: 200 {"message"}; the admin token stops working. */
    @POST("api/admin/logout")
    suspend fun logout(@Header("Authorization") admin: String): Response<Unit>
}
