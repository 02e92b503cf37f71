/*
 * Gives a ProfileFragment a ReloadAction that deletes the account. reload shows the fragment's
 * progress bar and starts deleteAccountTask in the fragment view model's scope, passing the stored
 * access token and the master token. The completion lambda removes three stored preference keys
 * and then calls onSuccess. cancel does nothing, so a started request cannot be stopped through
 * this action.
 */
package app.pagelist

import android.view.View
import app.util.Prefs
import androidx.lifecycle.viewModelScope
import app.ui.callback.LoginCallback
import app.k9cineblog.android.network.models.login.LoginData
import app.ui.viewmodel.deleteAccountTask
import app.constants.AppConstants
import app.util.ReloadAction
import kotlinx.coroutines.launch

class LoginReloadAction(
    private val fragment: ProfileFragment,
    private val loginData: LoginData?,
    private val onSuccess: LoginCallback) : ReloadAction {

    override fun reload() {
        val binding = fragment.getBinding()
        binding.progressBar.visibility = View.VISIBLE

        val loginViewModel = fragment.getViewModel()
        val token = AppConstants.masterToken
        // With no login data, an empty access token is sent.
        val accessToken = loginData?.access_token ?: ""

        // On completion the stored session is cleared before the caller is notified
        loginViewModel.viewModelScope.launch(block = { loginViewModel.deleteAccountTask(accessToken, token) {
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the completion runs.
            Prefs.removeNow(fragment.requireContext(), "isLoggedIn")
            Prefs.removeNow(fragment.requireContext(), "login_data")
            Prefs.removeNow(fragment.requireContext(), "user_profile_data")
            onSuccess()
        } })
    }

    override fun cancel() {}
}
