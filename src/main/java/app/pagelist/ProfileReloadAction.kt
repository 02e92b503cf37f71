/*
 * Gives a ProfileFragment a ReloadAction that logs out. reload shows the fragment's progress bar
 * and starts logoutTask in the fragment view model's scope, passing the stored access token and
 * the master token. The completion lambda removes the isLoggedIn, login_data and user_profile_data
 * preference keys and then calls onSuccess. cancel is empty.
 */
package app.pagelist

import android.view.View
import app.util.Prefs
import androidx.lifecycle.viewModelScope
import app.ui.callback.ProfileCallback
import app.k9cineblog.android.network.models.login.LoginData
import app.ui.viewmodel.logoutTask
import app.constants.AppConstants
import app.util.ReloadAction
import kotlinx.coroutines.launch

class ProfileReloadAction(
    private val fragment: ProfileFragment,
    private val loginData: LoginData?,
    private val onSuccess: ProfileCallback
) : ReloadAction {
    override fun reload() {
        val binding = fragment.getBinding()
        binding.progressBar.visibility = View.VISIBLE

        val profileViewModel = fragment.getViewModel()
        val token = AppConstants.masterToken
        // With no login data, an empty access token is sent.
        val accessToken = loginData?.access_token ?: ""

        // On completion the stored session is cleared before the caller is notified
        profileViewModel.viewModelScope.launch(block = { profileViewModel.logoutTask(accessToken, token) {
            Prefs.removeNow(fragment.requireContext(), "isLoggedIn")
            Prefs.removeNow(fragment.requireContext(), "login_data")
            Prefs.removeNow(fragment.requireContext(), "user_profile_data")
            onSuccess()
        } })
    }

    /**
     * Does nothing; a logout already launched keeps running in the view model scope.
     */
    override fun cancel() {}
}
