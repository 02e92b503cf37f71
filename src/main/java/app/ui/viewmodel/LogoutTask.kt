/*
 * Logs out through safeApiCall; on success the callback runs before logoutData receives the
 * response.
 */
package app.ui.viewmodel

import app.network.ApiResult
import base.BaseRepository.Companion.safeApiCall

suspend fun ProfileViewModel.logoutTask(
    authToken: String,
    masterToken: String,
    callback: () -> Unit
) {
    // The repository takes masterToken first and authToken second, the reverse of the parameters
    // above.
    val response = safeApiCall { repository.logout(masterToken, authToken) }
    if (response is ApiResult.Success) { callback.invoke() }
    logoutData.value = response
}
