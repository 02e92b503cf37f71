/*
 * Holds the repository and one LiveData per profile request. Suspend extensions such as logoutTask
 * and changePasswordTask make the call and write its ApiResult into the matching holder, replacing
 * the previous value. Because LiveData's value setter must run on the main thread, those tasks
 * must be called from a main-thread coroutine.
 */
package app.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.k9cineblog.android.network.models.login.LogoutData
import app.k9cineblog.android.network.models.userProfile.ProfileData
import app.network.ApiResult
import app.repository.ChangePasswordRepository

class ProfileViewModel(
    val repository: ChangePasswordRepository
) : ViewModel() {

    val profileData = MutableLiveData<ApiResult<ProfileData>>()
    val profileUpdateData = MutableLiveData<ApiResult<ProfileData>>()
    val logoutData = MutableLiveData<ApiResult<LogoutData>>()
    /**
     * Uses the same LogoutData payload type as logoutData.
     */
    val deleteAccountData = MutableLiveData<ApiResult<LogoutData>>()
    val passwordData = MutableLiveData<ApiResult<ProfileData>>()

    /** The user's "<token_type> <access_token>" (TokenFetchCoroutine). */
    var authHeader = ""

}
