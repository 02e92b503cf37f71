package app.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.k9cineblog.android.network.models.login.LoginData
import app.network.ApiResult
import app.repository.ChangePasswordRepository
import base.BaseRepository.Companion.safeApiCall
import kotlinx.coroutines.launch

class LoginViewModel(
    val repository: ChangePasswordRepository
) : ViewModel() {

    /** The server's answer to the login request (LoginResultObserver). */
    val loginData = MutableLiveData<ApiResult<LoginData>>()

    /** A login that succeeded, handed on by LoginFragment: LoginSuccessObserver stores it, LoginStateObserver then tells the screens. */
    val loginState = MutableLiveData<ApiResult<LoginData>>()

    /** body holds the login form fields ("email", "password"). */
    fun login(masterToken: String, body: HashMap<String, String>) {
        viewModelScope.launch {
            loginData.value = safeApiCall { repository.login(masterToken, body) }
        }
    }
}
