/*
 * Each call wraps the master token as "Bearer <token>" through SplashRepository.bearer and passes
 * the user's access token unchanged as its own argument. login needs only the master token, since
 * there is no user token yet. The argument order differs: changePassword and updateProfile take
 * authToken first, while logout and deleteAccount take masterToken first.
 */
package app.repository

import api.ApiService
import app.repository.SplashRepository.Companion.bearer
import base.BaseRepository

/** Account requests: authToken is the user's access token, masterToken the raw master token. */
class ChangePasswordRepository(val api: ApiService) : BaseRepository() {

    suspend fun login(masterToken: String, body: HashMap<String, String>) = api.login(bearer(masterToken), body)

    suspend fun changePassword(authToken: String, masterToken: String, body: HashMap<String, String>) =
        api.changePassword(bearer(masterToken), authToken, body)

    suspend fun updateProfile(authToken: String, masterToken: String, body: HashMap<String, String>) =
        api.updateProfile(bearer(masterToken), authToken, body)

    /**
     * masterToken comes first here, the reverse of changePassword and updateProfile.
     */
    suspend fun logout(masterToken: String, authToken: String) = api.logout(bearer(masterToken), authToken)

    suspend fun deleteAccount(masterToken: String, authToken: String) = api.deleteAccount(bearer(masterToken), authToken)
}
