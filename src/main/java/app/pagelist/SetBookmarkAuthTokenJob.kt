/*
 * Sets the bookmark view model's authHeader from the stored login before it is used. The header is
 * set only when the CMS_SHARED_PREFERENCES flag isLoggedIn is true. It is built as token type, a
 * space, and access token.
 */
package app.pagelist

import android.content.Context
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.models.login.LoginData

class SetBookmarkAuthTokenJob(private val fragment: BookmarkFragment) {
    fun execute() {
        val sharedPrefs = fragment.requireContext()
            .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

        // When not logged in, authHeader keeps whatever value it already had.
        if (sharedPrefs.getBoolean("isLoggedIn", false)) {
            // Makes sure the shared APIData instance exists
            if (APIData.instance == null) {
                APIData.instance = APIData()
            }
            APIData.instance!!

            val loginData: LoginData? = APIData.instance.getLoginData(fragment.requireContext())
            val viewModel = fragment.getViewModel()

            // A null loginData or null fields appear as the literal text null, for example "null
            // null".
            viewModel.authHeader = "${loginData?.token_type} ${loginData?.access_token}"
        }
    }
}
