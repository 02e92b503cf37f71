/*
 * Runs the app's start-up screen. It reads the stored base URL and settings: when either is
 * missing it fetches it through the view model, and when cached settings exist it refreshes them
 * if a Wi‑Fi or cellular link is up. It then registers observers for the token, init and settings
 * results and syncs viewed-post flags for logged-in users. checkAppUpdate can start an immediate
 * Play in-app update whose result lands in updateLauncher, and its other outcomes lead to
 * loadAppOpenAds. That method caches the sorted monetization list and picks active app-open ads,
 * then either shows the first one through showAdAt or moves to LaunchFragment. applyLanguage sets
 * the translation target, locale and layout direction and reports readiness through its callback.
 */
package app.pagelist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.Prefs
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.viewbinding.ViewBinding
import common.AdHelper
import api.ApiClientProvider
import base.BaseFragment
import base.BaseRepository
import app.constants.AppConstants
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.R
import app.k9cineblog.android.databinding.FragmentSplashBinding
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.settingsResponse.AppMonetizationData
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import logging.AppLogger
import app.repository.SplashRepository
import app.language.LanguageUtils
import app.language.RtlFlags
import app.util.AppLog
import app.ui.viewmodel.SplashViewModel
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The generic parameters bind the fragment to SplashViewModel and a BaseRepository; database,
 * networkManager and addFragment used below come from BaseFragment.
 */
class SplashFragment : BaseFragment<SplashViewModel, ViewBinding, BaseRepository>() {
    /**
     * Receives the outcome of an immediate update flow started in onResume or checkAppUpdate: any
     * result other than RESULT_OK, such as the user cancelling, finishes the activity, while
     * RESULT_OK continues to the ad step.
     */
    private val updateLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        when {
            result.resultCode != Activity.RESULT_OK -> {
                requireActivity().finish()
            }

            result.resultCode == Activity.RESULT_OK -> {
                loadAppOpenAds()
            }
        }
    }
    /**
     * Constant switch: while true, onResume and checkAppUpdate both query the Play update manager;
     * if false, checkAppUpdate goes straight to loadAppOpenAds.
     */
    private val checkForUpdates = true
    //AdManager
    private val adManager = AdHelper()

    /**
     * Inflates without attaching, leaving attachment to the fragment container, then wraps the
     * view in the generated binding.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        return FragmentSplashBinding.bind(view)
    }

    override fun createRepository(): BaseRepository {
        return SplashRepository(
            ApiClientProvider.get(), database, networkManager,
        )
    }

    override fun getViewModelClass() = SplashViewModel::class.java

    /**
     * If Play reports a developer-triggered update already in progress, the immediate flow is
     * launched again, so coming back to the app does not skip an update that was left half-way.
     */
    override fun onResume() {
        super.onResume()
        if (checkForUpdates) {
            val appUpdateManager = AppUpdateManagerFactory.create(requireContext())
            appUpdateManager.appUpdateInfo.addOnSuccessListener { result ->
                if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                        result, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                    )
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before any fetch call below, since those calls are issued in the same method.
        getViewModel().context = requireContext()
        Prefs.getString(requireContext(), "client_id")
        Prefs.getString(requireContext(), "client_secret")
        var isFromSkip = false
        arguments?.let {
            if (it.containsKey("FromSkip")) {
                isFromSkip = it.getBoolean("FromSkip")
            }
        }
        // The stored URL is copied into AppConstants.baseUrl, which the viewed-posts sync further
        // down reads, and in-memory settings are cleared so they are reloaded from storage or the
        // network.
        val app_base_url = APIData.instance.getBaseUrl(requireContext())
        AppConstants.baseUrl = app_base_url
        APIData.instance.settingsResponse = null

        // An absent URL shows up as empty or the default "0"; then the URL itself is fetched when
        // online, otherwise the no-internet screen opens after 3000 ms, keeping the splash on
        // screen for 3 seconds.
        if (app_base_url.isNullOrEmpty() || app_base_url == "0") {
            if (AppLog.isNetworkAvailable(requireContext())) {
                getViewModel().fetchBaseUrl()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    openNoInternetFragment()
                }, 3000)
            }
        } else {
            // Settings count as absent when the stored settingsData string is the default "0" or
            // empty; they are then fetched with the same offline fallback as above.
            if (requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES", Context
                        .MODE_PRIVATE
                ).getString("settingsData", "0").toString() == "0" || requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES", Context
                        .MODE_PRIVATE
                ).getString("settingsData", "0").toString().isEmpty()
            ) {
                if (AppLog.isNetworkAvailable(requireContext())) {
                    getViewModel().fetchSettings(app_base_url)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        openNoInternetFragment()
                    }, 3000)
                }
            } else {
                // Cached settings are loaded first, so a copy is in memory even if no network is
                // available.
                APIData.instance.settingsResponse = APIData.instance.getSettings(requireContext())
                var isConnected = false
                val connectivityManager = requireContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
                val networkCapabilities = connectivityManager.activeNetwork ?: null
                if (networkCapabilities != null) {
                    val activeNetwork =
                        connectivityManager.getNetworkCapabilities(networkCapabilities)
                    // Connected means the active network has Wi‑Fi or cellular transport; a
                    // network with only another transport, such as Ethernet, is treated as offline
                    // here.
                    if (activeNetwork != null &&
                        ((activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) || (activeNetwork.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        )))
                    ) {
                        isConnected = true
                    }
                }

                // Online, the settings are refreshed from the server; offline, the cached copy
                // stands and start-up goes straight to the update check.
                if (isConnected) {
                    getViewModel().refreshSettings(
                        app_base_url
                    )
                } else {
                    checkAppUpdate()
                }
            }
        }

        // These are registered after the fetch calls above; a LiveData observer that becomes
        // active still receives a value already set, and binding to viewLifecycleOwner stops
        // delivery once the view is destroyed.
        getViewModel().masterTokenData.observe(viewLifecycleOwner, TokenObserver(this))

        getViewModel().initData.observe(viewLifecycleOwner, InitResponseObserver(this))

        getViewModel().settingsData.observe(viewLifecycleOwner, SettingsObserver(this))
        // Same Wi‑Fi or cellular test as above, here gating the viewed-posts sync for logged-in
        // users.
        var isConnected = false
        val connectivityManager = requireContext().getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val networkCapabilities = connectivityManager.activeNetwork ?: null
        if (networkCapabilities != null) {
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(networkCapabilities)
            if (activeNetwork != null &&
                ((activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) || (activeNetwork.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )))
            ) {
                isConnected = true
            }
        }
        if (isConnected)
            if (Prefs.getBoolean(
                    requireContext(), "isLoggedIn"
                )
            ) {
                val data = APIData.instance.let { it.getLoginData(requireContext()) }
                // The header is token type, a space, then access token, for example "Bearer abc".
                getViewModel().authHeader = data?.token_type + " " + (data?.access_token)
                val trueKeys = ArrayList<String>()
                val falseKeys = ArrayList<String>()
                val vlueMapViewed = APIData.instance.let { it.getViewedPosts(requireContext()) }

                // Separate keys with true values from keys with false values
                if (vlueMapViewed.isNotEmpty()) {
                    // Splits the stored map by flag: {"4": true, "9": false} puts "4" in trueKeys
                    // and "9" in falseKeys, so each group goes to its own request.
                    for ((key, value) in vlueMapViewed) {
                        if (value) {
                            trueKeys.add(key)
                        } else {
                            falseKeys.add(key)
                        }
                    }
                    // Create separate data objects
                    if (!trueKeys.isNullOrEmpty()) {
                        val data1 = hashMapOf<String, Any>("post_ids" to trueKeys)
                        // The callback object receives the sent keys, the whole stored map and
                        // this fragment.
                        getViewModel().sendViewedPosts(getViewModel().authHeader, AppConstants.baseUrl, data1,
                            ClearSelectedCacheAction(trueKeys, vlueMapViewed, this))
                    }
                    if (!falseKeys.isNullOrEmpty()) {
                        val data2 = hashMapOf<String, Any>("post_ids" to falseKeys)
                        // On success the sent false-flagged ids are removed and a copy of the
                        // remaining map is saved; on failure the stored map is left as it was, so
                        // those ids remain for a later attempt.
                        getViewModel().sendUnviewedPosts(getViewModel().authHeader, AppConstants.baseUrl, data2) {
                            if (it) {
                                falseKeys.forEach { key ->
                                    vlueMapViewed.remove(key)
                                }

                                APIData.instance.saveViewedPosts(
                                    HashMap(vlueMapViewed),
                                    requireContext()
                                )
                            }
                        }
                    }
                }
            }
    }

    override fun setupViews() {
        AppLog.log("Inside Splash Fragment")
        AppLog.logInfo(AppConstants.type)
    }

    /**
     * The language is languageCode, or the stored defaultLang when languageCode is empty or "0";
     * for example ("", defaultLang "ar") gives "ar". Translation and locale work run only when a
     * language results and settings enable auto-translate or language selection. Otherwise the
     * progress bar is hidden and onComplete(false) is called, and in every case the MainActivity
     * layout is refreshed at the end.
     */
    fun applyLanguage(languageCode: String, onComplete: (Boolean) -> Unit) {
        var progressHidden = false
        val defaultLang = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
        ).getString("defaultLang", "0").toString()
        var language = languageCode
        if (language.isEmpty() || language == "0") {
            language = defaultLang
        }
        val settings = APIData.instance.getSettings(requireContext())
        if (language.isNotEmpty() && language != "0" &&
            (settings?.general1?.enable_auto_translate == 1 || settings?.general1?.enable_language_selection == 1)
        ) {
            LanguageUtils.targetLanguage = language
            if (AppLog.isNetworkAvailable(requireContext())) {
                // The progress bar is shown only when the ML Kit model for the language is not yet
                // on the device, a failed check counting as not downloaded, or straight away when
                // LanguageUtils.enabled is false.
                if (requireActivity() is MainActivity && isAdded && !progressHidden) {
                    // Shows the progress bar while the translation model is missing
                    val onModelChecked: (Boolean) -> Unit = { isDownloaded ->
                        if (!isDownloaded && isAdded && activity is MainActivity) {
                            (activity as MainActivity).progressbar.visibility = View.VISIBLE
                        }
                    }
                    AppLogger.log(
                        "Language",
                        LanguageUtils.sourceLanguage + " - " + LanguageUtils.targetLanguage + " - " + language
                    )
                    if (LanguageUtils.enabled) {
                        val modelManager = RemoteModelManager.getInstance()
                        val model = TranslateRemoteModel.Builder(language).build()
                        modelManager.isModelDownloaded(model)
                            .addOnSuccessListener { onModelChecked(it) }
                            .addOnFailureListener { onModelChecked(false) }
                    } else {
                        onModelChecked(false)
                    }
                }
                // The download result sets offlineAllowed and hides the progress bar; online
                // callers get onComplete from this callback, while offline callers get false
                // straight away.
                LanguageUtils.downloadModel(language, ComposeVisibilityCallback(this, Ref.BooleanRef()) { isReady ->
                    LanguageUtils.offlineAllowed = isReady
                    if (isAdded && activity is MainActivity) {
                        progressHidden = true
                        (activity as MainActivity).progressbar.visibility = View.GONE
                    }
                    onComplete(isReady)
                })
            } else {
                onComplete(false)
            }
            // Apply the chosen locale and its layout direction
            val locale = Locale(language)
            val resources = resources
            val displayMetrics = resources.displayMetrics
            Locale.setDefault(locale)
            val configuration = resources.configuration
            // Direction comes from the locale: "ar" yields RTL, which is applied to the window's
            // decor view and stored in RtlFlags.isRtl, while a left-to-right locale such as "en"
            // sets the flag to false.
            configuration.setLayoutDirection(locale)
            resources.updateConfiguration(configuration, displayMetrics)
            if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                if (isAdded) {
                    requireActivity().window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
                RtlFlags.isRtl = true
            } else {
                RtlFlags.isRtl = false
            }
        } else {
            if (requireActivity() is MainActivity && isAdded) {
                progressHidden = true
                (requireActivity() as MainActivity).progressbar.visibility = View.GONE
            }
            onComplete(false)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).refreshLayout()
        }
    }

    /**
     * Starts an immediate update only when settings set force_app_to_update_latest_version to 1
     * and Play reports an available update that allows the immediate type, with the outcome then
     * going through updateLauncher. Every other case, including a failed info task or an exception
     * while setting up the manager, ends in loadAppOpenAds.
     */
    fun checkAppUpdate() {
        if (checkForUpdates) {
            val data = APIData.instance.getSettings(requireContext())
            val forceUpdate = data?.general1?.force_app_to_update_latest_version
            if (forceUpdate != null && forceUpdate == 1) {
                try {
                    val appUpdateManager = AppUpdateManagerFactory.create(requireContext())
                    val appUpdateInfo = appUpdateManager.appUpdateInfo
                    AppLog.log("Checking for updates")
                    appUpdateInfo.addOnSuccessListener { info ->
                        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                        ) {
                            appUpdateManager.startUpdateFlowForResult(
                                info, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                            )
                        } else {
                            loadAppOpenAds()
                        }
                    }
                    appUpdateInfo.addOnFailureListener { loadAppOpenAds() }
                    // Returning leaves the next step to the listeners; without it loadAppOpenAds
                    // would also run right away below, alongside any update flow.
                    return
                } catch (e: Exception) {
                    // Without the update manager the start goes on to the ads below.
                    e.printStackTrace()
                }
            }
            loadAppOpenAds()
        } else {
            loadAppOpenAds()
        }
    }

    /**
     * Does nothing when detached or when no settings are stored; with settings but no monetization
     * list it goes straight to LaunchFragment.
     */
    fun loadAppOpenAds() {
        if (isAdded) {
            val data = APIData.instance.getSettings(requireContext())
            if (data != null) {
                if (data.appMonetizationData != null) {

                    data.appMonetizationData?.let { list ->
                        var appList: List<AppMonetizationData> = list
                        // Sorting by id is attempted and the server order is kept if it throws;
                        // the resulting list is then cached as JSON under app_monetization_data.
                        try {
                            appList = list.sortedBy { it.id }.toList() // Sorting by id
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val gson = Gson()
                        val json = gson.toJson(appList)
                        requireContext().getSharedPreferences(
                            "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
                        ).edit {
                            putString("app_monetization_data", json)
                        }
                        // Candidates are taken from data.appMonetizationData in its own order,
                        // keeping entries with adStatus "active" and type "app_open"; for example,
                        // three entries of which one matches log a size of 1 and call showAdAt(0,
                        // …).
                        val adStarredData = mutableListOf<AppMonetizationData>()
                        data.appMonetizationData?.let { appEdiData ->
                            appEdiData.forEach { item ->
                                if (item.adStatus == "active" && item.type == "app_open") {
                                    adStarredData.add(item)
                                }
                            }
                        }
                        AppLog.log("Ads Size === " + adStarredData.size)
                        if (adStarredData.isNotEmpty()) {
                            showAdAt(
                                0, adStarredData, data
                            )
                        } else {
                            openHomeFragment()
                        }
                    }
                } else openHomeFragment()

            }
        }
    }

    /**
     * The navigation helpers here skip the move when the fragment is detached or the activity
     * state is already saved.
     */
    fun openHomeFragment() {
        if (isAdded && !requireActivity().supportFragmentManager.isStateSaved) {
            addFragment(LaunchFragment())
        }
    }

    fun openNoInternetFragment() {
        val fragment = NoInternetFragment()
        val args = Bundle()
        // NoInternetFragment receives fromSplash = true in its arguments.
        args.putBoolean("fromSplash", true)
        fragment.arguments = args
        if (isAdded && !requireActivity().supportFragmentManager.isStateSaved) {
            addFragment(fragment)
        }
    }

    fun openOnboardingFragment() {
        if (isAdded && !requireActivity().supportFragmentManager.isStateSaved) {
            addFragment(GettingStartedFragment())
        }
    }

    /**
     * Needs i within adStarredData and a non-null androidAdUnitId at that index. The ad is loaded
     * by that unit id and shown once loaded. MonetizationStepAction receives the index, the
     * settings, this fragment and the full candidate list.
     */
    fun showAdAt(
        i: Int, adStarredData: List<AppMonetizationData>, data: SettingsResponse
    ) {
        val adUnitId = adStarredData[i].androidAdUnitId!!
        //AdManager Function For App Open
        adManager.appOpenAds(
            requireActivity(), adUnitId
        ) {
            adManager.showAppOpenAd(requireActivity(), MonetizationStepAction(i, data, this, adStarredData))
        }
    }
}
