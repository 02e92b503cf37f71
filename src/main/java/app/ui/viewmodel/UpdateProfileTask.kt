/*
 * Sends the profile update through safeApiCall and stores the wrapped result in profileUpdateData,
 * not profileData.
 */
package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

suspend fun ProfileViewModel.updateProfileTask(
    hashMap: HashMap<String, String>,
    authToken: String,
    masterToken: String
) {
    profileUpdateData.value =  safeApiCall { repository.updateProfile(authToken, masterToken, hashMap) }
}
