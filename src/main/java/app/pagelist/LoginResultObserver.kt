/*
 * Turns the login API result into either a completed login or an error toast. A success passes its
 * LoginData to LoginFragment.handleLoginSuccess. A failure sends a message with a toast action
 * through LanguageUtils.downloadLanguageStaticModel and hides the progress bar. Null results and
 * other result types are ignored.
 */
package app.pagelist

import android.view.View
import androidx.lifecycle.Observer
import app.network.ApiResult
import app.k9cineblog.android.R
import app.k9cineblog.android.network.models.login.LoginData
import app.language.LanguageUtils

class LoginResultObserver(private val fragment: LoginFragment) : Observer<ApiResult<*>?> {

    override fun onChanged(result: ApiResult<*>?) {
        if (result != null) {
            if (result is ApiResult.Success<*>) {
                LoginFragment.handleLoginSuccess(fragment, result.data as LoginData)
            } else if (result is ApiResult.Failure<*>) {
                val backendErrorMessage = result.errorMessage
                if (backendErrorMessage.isNotEmpty()) {
                    LanguageUtils.downloadLanguageStaticModel(backendErrorMessage, ShowToastAction(fragment))
                } else {
                    // With no backend message, the error body's message is used, and a generic
                    // string if that is also missing.
                    val errorMessage = result.errorBody?.message ?: fragment.getString(R.string.some_error_occured)
                    LanguageUtils.downloadLanguageStaticModel(errorMessage, TranslationToaster(fragment))
                }
                fragment.getBinding().progressBar.visibility = View.GONE
            }
        }
    }
}
