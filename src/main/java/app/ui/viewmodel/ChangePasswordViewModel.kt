package app.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-wide login and session state, shared (activityViewModels) by the post list, profile,
 * change-password and login screens.
 */
class ChangePasswordViewModel : ViewModel() {

    /** Set when the user token is refused (401); the profile then drops the stored login. */
    val sessionExpired = MutableLiveData<Boolean>()

    /** True then null after a logout, an account deletion or a 401: a one-shot event. */
    val navigateToLogin = MutableLiveData<Boolean?>()

    /** True when a login started from a screen of this activity has succeeded. */
    val loginCompleted = MutableLiveData<Boolean>()

    /** The stored profile or user changed; the profile screen redraws. */
    val profileChanged = MutableLiveData<Boolean>()
    val userChanged = MutableLiveData<Boolean>()

    /** Called before the login screen opens, so only a new login reports loginCompleted = true. */
    fun resetLoginFlow() {
        loginCompleted.value = false
    }
}
