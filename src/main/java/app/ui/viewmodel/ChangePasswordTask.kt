/*
 * Sends the password change through safeApiCall and stores the wrapped result in passwordData for
 * observers.
 */
package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

suspend fun ProfileViewModel.changePasswordTask(
    hashMap: HashMap<String, String>,
    authToken: String,
    masterToken: String
) {
    passwordData.value =  safeApiCall { repository.changePassword(authToken, masterToken, hashMap) }
}
