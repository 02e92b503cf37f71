/*
 * Starts with either a sign-in form or MyAppsFragment, depending on whether preferences hold a
 * non-empty admin_token. The form posts email and password through an AdminApiService built on the
 * spot. It stores the returned access_token in AppConstants.adminToken and in preferences, then
 * swaps the form for the app list. Screens opened later are added over R.id.container through
 * addFragment, which puts them on the back stack.
 */
package app.k9cineblog.android.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.constants.AppConstants
import app.k9cineblog.android.MainApplication
import app.k9cineblog.android.R
import app.k9cineblog.android.base.BaseActivity
import app.language.LanguageUtils
import app.network.AdminApiService
import app.network.ApiResult
import app.pagelist.MyAppsFragment
import base.BaseRepository.Companion.safeApiCall
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hosts the app list of a builder account (MyAppsFragment), opened from getting started; without a
 * stored admin token it first shows the builder's sign-in form.
 */
class AuthActivity : BaseActivity() {
    lateinit var allAps: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        allAps = findViewById(R.id.allAps)
        // Runs only on a fresh start. After recreation the fragment manager restores the
        // container's fragment, and adding another here would stack a second one on top.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            if ((application as MainApplication).preferences.getString("admin_token").isNullOrEmpty()) showSignIn()
            else showApps()
        }
    }

    /** Sends the form to api/admin/login; the token is stored as "admin_token" and the app list opens. */
    private fun showSignIn() {
        val container = findViewById<ViewGroup>(R.id.container)
        val form = layoutInflater.inflate(R.layout.admin_sign_in, container, false)
        container.addView(form)
        // The Retrofit client is built each time the form is shown, using AppConstants.baseUrl and
        // Gson to read the answer into a map.
        val api = Retrofit.Builder().baseUrl(AppConstants.baseUrl).addConverterFactory(GsonConverterFactory.create())
            .build().create(AdminApiService::class.java)
        form.findViewById<View>(R.id.admin_sign_in).setOnClickListener {
            val body = mapOf(
                "email" to form.findViewById<EditText>(R.id.admin_email).text.toString(),
                "password" to form.findViewById<EditText>(R.id.admin_password).text.toString()
            )
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed.
            // Each tap starts its own request.
            lifecycleScope.launch {
                // On failure, the server's message is used, or the generic error string when that
                // message is empty. It is passed through LanguageUtils before the toast shows it.
                when (val result = safeApiCall { api.login(body) }) {
                    is ApiResult.Success -> {
                        // A missing access_token becomes an empty string, and that is stored too.
                        // On the next start the empty value counts as no token, so the form shows
                        // again.
                        AppConstants.adminToken = result.data["access_token"].orEmpty()
                        (application as MainApplication).preferences.putString("admin_token", AppConstants.adminToken)
                        // The form is taken out before the list is added, so the two never share
                        // the container.
                        container.removeView(form)
                        showApps()
                    }
                    is ApiResult.Failure -> LanguageUtils.downloadLanguageStaticModel(
                        result.errorMessage.ifEmpty { getString(R.string.some_error_occured) }
                    ) { Toast.makeText(this@AuthActivity, it, Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    private fun showApps() {
        // Not put on the back stack, unlike the screens added through addFragment.
        supportFragmentManager.beginTransaction().add(R.id.container, MyAppsFragment()).commit()
    }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit()
    }
}
