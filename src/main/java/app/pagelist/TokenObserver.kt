/*
 * Handles the master-token result: on success, it creates the APIData singleton if needed, stores
 * the access token under masterToken in the app preferences and in AppConstants, then asks the
 * view model to load with it. A failure or any other result opens onboarding instead.
 */
package app.pagelist

import androidx.lifecycle.Observer
import app.k9cineblog.android.MainApplication
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.MasterTokenResponse
import app.network.ApiResult
import app.constants.AppConstants

class TokenObserver(private val fragment: SplashFragment) : Observer<ApiResult<*>> {
    override fun onChanged(result: ApiResult<*>) {
        if (result is ApiResult.Success<*>) {
            if (APIData.instance == null) {
                APIData.instance = APIData()
            }
            APIData.instance!!
            val context = fragment.requireContext()
            // The success payload is read as a MasterTokenResponse, and only its access_token is
            // kept.
            val newToken = (result.data as MasterTokenResponse).access_token
            (context.applicationContext as MainApplication).preferences.putString("masterToken", newToken)
            AppConstants.masterToken = newToken
            fragment.getViewModel().loadWithMasterToken(newToken)
        } else if (result is ApiResult.Failure) {
            fragment.openOnboardingFragment()
        } else {
            fragment.openOnboardingFragment()
        }
    }
}
