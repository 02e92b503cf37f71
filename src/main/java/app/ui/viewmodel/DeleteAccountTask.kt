/*
 * Deletes the account through safeApiCall; on success the callback runs first, then
 * deleteAccountData gets the result either way.
 */
package app.ui.viewmodel

import app.network.ApiResult
import base.BaseRepository.Companion.safeApiCall

suspend fun ProfileViewModel.deleteAccountTask(
    authToken: String,
    masterToken: String,
    callback: () -> Unit
) {
    // The repository takes masterToken before authToken, which is the reverse of this function's
    // parameter order.
    val response = safeApiCall { repository.deleteAccount(masterToken, authToken) }

    if (response is ApiResult.Success) {
        callback.invoke()
    }
    deleteAccountData.value = response
}
