package app.ui.viewmodel

import app.utils.safeApiCall

suspend fun ProfileViewModel.updateProfileTask(
    hashMap: HashMap<String, String>,
    authToken: String,
    masterToken: String
) {
    // Setting value needs the main thread, so run this inside a main-dispatcher coroutine.
    profileData.value =  safeApiCall { repository.updateProfile(authToken, masterToken, hashMap) }
}
