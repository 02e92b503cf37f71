/*
 * Handles login results for a LoginFragment. A success hands the LoginData to onLoginSuccess. A
 * failure picks a message, runs it through LanguageUtils.downloadLanguageStaticModel, shows the
 * text returned to the callback as a short toast, and hides the progress bar. Null or other
 * results are ignored.
 */
package app.pagelist

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.k9cineblog.android.R
import app.k9cineblog.android.network.models.login.LoginData
import app.network.ApiResult
import app.language.LanguageUtils

class LoginStateObserver(private val loginFragment: LoginFragment) : Observer<ApiResult<*>?> {

    override fun onChanged(result: ApiResult<*>?) {
        when (result) {
            is ApiResult.Success<*> -> {
                // The data is cast to LoginData, so any other type throws ClassCastException; this
                // branch does not touch the progress bar.
                loginFragment.onLoginSuccess(result.data as LoginData)
            }
            is ApiResult.Failure<*> -> {
                // Message fallback order: errorMessage, then errorBody.message, then the
                // some_error_occured string resource.
                if (result.errorMessage.isNotEmpty()) {
                    LanguageUtils.downloadLanguageStaticModel(result.errorMessage) {
                        Toast.makeText(loginFragment.requireContext(), it, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val message = result.errorBody?.message ?: loginFragment.getString(R.string.some_error_occured)
                    LanguageUtils.downloadLanguageStaticModel(message) {
                        Toast.makeText(loginFragment.requireContext(), it, Toast.LENGTH_SHORT).show()
                    }
                }
                // Runs right after the translation request starts, so the bar can disappear before
                // the toast appears.
                loginFragment.getBinding().progressBar.visibility = View.GONE
            }
            else -> {}
        }
    }
}
