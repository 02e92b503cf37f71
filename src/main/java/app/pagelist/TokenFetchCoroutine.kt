/*
 * When the private preferences report isLoggedIn, creates the APIData singleton if needed, loads
 * the saved login data and sets the view model's authHeader to token type and access token joined
 * by a space.
 */
package app.pagelist

import android.content.Context
import app.k9cineblog.android.network.APIData

class TokenFetchCoroutine(private val fragment: ProfileFragment) {
    fun run() {
        val sharedPreferences = fragment.requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)

        if (isLoggedIn) {
            if (APIData.instance == null) {
                APIData.instance = APIData()
            }
            APIData.instance!!

            val token2 = APIData.instance.getLoginData(fragment.requireContext())
            // With no saved login data this becomes the text null null.
            fragment.getViewModel().authHeader = "${token2?.token_type} ${token2?.access_token}"
        }
    }
}
