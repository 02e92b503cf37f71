/*
 * Shows the user's app list for an admin account and handles picking an app, guest entry, search
 * text and logout. onViewCreated restores the admin token from preferences if it is blank or "0",
 * builds a Retrofit-backed AdminViewModel and registers this fragment as its data source. It then
 * starts collecting the paging flow into the list adapter. The AMSMyAppsView calls back through
 * AppListener. Client credentials stored under CMS_SHARED_PREFERENCES decide whether app-related
 * keys are wiped and which credentials MainActivity starts with. A successful logoutResult, or a
 * direct logout click, clears the token, resets the credentials to "0"/"0" and restarts
 * MainActivity in a fresh task.
 */
package app.pagelist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.Prefs
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.MainApplication
import app.k9cineblog.android.R
import app.k9cineblog.android.base.BaseActivity
import app.k9cineblog.android.ui.activities.AuthActivity
import app.language.RtlFlags
import app.ui.viewmodel.AdminViewModel
import app.constants.AppConstants
import base.AppRepository
import app.util.AppLog
import com.appmysite.baselibrary.myapp.AMSMyAppsView
import com.google.gson.Gson
import logging.AppLogger
import app.network.AdminApiService
import app.admin.AdminDataSource
import app.myapps.AmsItem
import app.myapps.AppListener
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import common.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyAppsFragment : Fragment(), AppListener, AdminDataSource {

    lateinit var viewModel: AdminViewModel
    lateinit var amsApp: AMSMyAppsView
    lateinit var viewStatus: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_apps, container, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both "" and "0" mean no token in memory. A null preference value is stored as "", so the
        // check runs again on the next view creation.
        if (AppConstants.adminToken == "" || AppConstants.adminToken == "0") {
            val preferences = (requireContext().applicationContext as MainApplication).preferences
            val loginToken = preferences.getString("admin_token")
            AppConstants.adminToken = loginToken ?: ""
        }
        amsApp = view.findViewById(R.id.ams_my_app)
        viewStatus = view.findViewById(R.id.view_status)
        amsApp.setListener(this)
        val layoutParams = viewStatus.layoutParams
        // Sizes the spacer view to the status bar height; toInt() drops any fractional part.
        layoutParams.height = RtlFlags.statusHeight.toInt()
        viewStatus.layoutParams = layoutParams

        // A new client is built on every view creation. Full request and response bodies are
        // logged only when AppConfig.debugMode is set.
        val retrofit = Retrofit.Builder()
            .baseUrl(AppConstants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(OkHttpClient.Builder().apply {
                addInterceptor(HttpLoggingInterceptor().apply { level = if (AppConfig.debugMode) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
            }.build())
            .build()

        val adminApiService = retrofit.create(AdminApiService::class.java)
        val repository = AppRepository(adminApiService)
        // The repository is passed as the ViewModelProvider factory. The view model is scoped to
        // this fragment, so it can outlive the view, and adminDataSource is pointed back at the
        // current fragment each time.
        viewModel = ViewModelProvider(this, repository)[AdminViewModel::class.java]
        viewModel.adminDataSource = this@MyAppsFragment
        setupListView()

        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so
        // logout() never runs against a dead view.
        viewModel.logoutResult.observe(viewLifecycleOwner) { result ->
            if (result.isSuccessful) {
                logout()
            }
        }

        if (requireActivity() is AuthActivity) {
            val authActivity = requireActivity() as AuthActivity
            // Counts as connected only if the active network reports a Wi-Fi or cellular
            // transport. No active network, or other transports alone, leave isConnected false.
            val manager = authActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = manager.activeNetwork
            var isConnected = false
            if (activeNetwork != null) {
                val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                ) {
                    isConnected = true
                }
            }
            if (isConnected) {
                authActivity.allAps.visibility = View.GONE
            } else {
                authActivity.allAps.visibility = View.GONE
            }
        }

    }

    override fun setupListView() {
        // Each call starts another collector that runs until this view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pagingFlow.collect { pagingData ->
                amsApp.mainListAdapter.submitData(pagingData)
            }
        }
    }

    override fun setupGridView() {
        val context = requireContext()
        // This repeats the transport check from onViewCreated. Each connected call adds another
        // collector feeding the grid adapter.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = manager.activeNetwork
        var isConnected = false
        if (activeNetwork != null) {
            val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null) {
                isConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }
        // The grid is only loaded while Wi-Fi or cellular is available
        if (isConnected) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.pagingFlow.collect { pagingData ->
                    amsApp.mainGridAdapter.submitData(pagingData)
                }
            }
        }
    }

    override fun onAppSelected(amsItem: AmsItem) {
        // A missing key yields "0", the same value logout() writes, so a reset or never-set client
        // compares as "0"/"0".
        val clientId =
            requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("client_id", "0").toString()
        val clientSecret =
            requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("client_secret", "0").toString()

        // Picking a different app removes these keys before switching. Reselecting the
        // current app keeps them.
        if (!(clientId == amsItem.clientId && clientSecret == amsItem.clientSecret)) {
            // The keys are removed only when the host is a BaseActivity. Under any other activity
            // the switch proceeds without clearing them.
            val baseActivity = requireActivity() as? BaseActivity
            if (baseActivity != null) {
                Prefs.removeNow(baseActivity, "multisite")
                Prefs.removeNow(baseActivity, "multisite_selected")
                Prefs.removeNow(baseActivity, "isLoggedIn")
                Prefs.removeNow(baseActivity, "login_data")
                Prefs.removeNow(baseActivity, "user_profile_data")
            }
        }
        // The selected app's credentials are saved whether or not they changed. MainActivity is
        // then started on top, and this activity is not finished.
        AppLog.saveClientCredentials(
            requireContext(),
            amsItem.clientId!!,
            amsItem.clientSecret!!
        )
        requireActivity().startActivity(Intent(context, MainActivity::class.java))
    }

    override fun onLogoutClick() {
        logout()
    }

    override fun onGuestLogin() {
        val clientId = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        ).getString("client_id", "0").toString()
        val clientSecret = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        ).getString("client_secret", "0").toString()
        // Only when both stored values are "0" (never set, or reset by logout) do the default
        // credentials replace them. Otherwise the last selected app's credentials are kept.
        if (clientId == "0" && clientSecret == "0") {
            val clientId = AppConstants.defaultClientId
            val clientSecret = AppConstants.defaultClientSecret
            AppLog.saveClientCredentials(requireContext(), clientId, clientSecret)
        }
        startActivity(Intent(context, MainActivity::class.java))
    }

    override fun onQueryChanged(text: String) {
        viewModel.token = text
        // Hides the keyboard only while both the view and the activity still exist; flag 0
        // requests an unconditional hide.
        view?.let { v ->
            activity?.let { act ->
                val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    override fun clearSearchText() {
        view?.let { v ->
            activity?.let { act ->
                val imm =
                    act.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
        viewModel.token = ""
    }

    override fun loadApps() {
        // This runs in the view model's scope, so the call survives view destruction. Its result
        // comes back through logoutResult, observed in onViewCreated.
        viewModel.viewModelScope.launch {
            viewModel.adminLogout()
        }
    }

    override fun openWebsite() {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(
            requireContext(),
            Uri.parse("https://apps.builder.example/")
        )
    }

    fun logout() {
        AppLogger.log("Custom", "Inside logout success")
        // The token is cleared both in memory and in preferences, so onViewCreated will not
        // restore it.
        AppConstants.adminToken = ""
        val preferences = (requireActivity().applicationContext as MainApplication).preferences
        preferences.remove("admin_token")

        // Writing "0"/"0" makes onGuestLogin fall back to the default credentials afterwards.
        context?.let { AppLog.saveClientCredentials(it, "0", "0") }
        val intent = Intent(requireContext(), MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the current task before MainActivity
        // starts. finish() then closes this host as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    override fun onEmptyStateShown() {}

    companion object {
        const val NO_FLAGS = 0
    }
}
