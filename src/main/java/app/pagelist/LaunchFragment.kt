/*
 * Picks the first screen after launch from settings JSON cached in preferences under
 * "settingsData". onViewCreated parses that JSON into a SettingsResponse, passes it to AppConfig,
 * and then checks the multisite add-on. A store picker opens when a parent store is flagged for
 * every launch, or for first launch while the "multisite" flag is false. Otherwise the first
 * parent store's credentials may be applied and SplashFragment shown. Every remaining path ends in
 * navigateToNextScreen, which chooses the consent form, HomeActivity or login, and a back press
 * closes the whole task.
 */
package app.pagelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import app.util.Prefs
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import api.ApiClientProvider
import app.k9cineblog.android.MainApplication
import app.k9cineblog.android.R
import app.k9cineblog.android.base.AppDatabase
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.settingsResponse.MultisiteConnectedStores
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import app.k9cineblog.android.ui.activities.HomeActivity
import app.constants.AppConstants
import base.BaseFragment
import base.BaseRepository
import com.google.gson.Gson
import databinding.FragmentLaunchScreenBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.language.LanguageUtils
import app.repository.SplashRepository
import common.AppConfig
import app.util.AppLog
import app.ui.viewmodel.SplashViewModel

/**
 * The type arguments are the view model, the view binding and the repository types, in that order,
 * and each has a matching factory override below.
 */
class LaunchFragment : BaseFragment<SplashViewModel, FragmentLaunchScreenBinding, SplashRepository>() {

    /**
     * Returns true only when the list has at least two stores and at least one has is_parent == 1
     * and showOnFirstLaunch == 1. Null flags count as unset. For example, a lone flagged parent
     * gives false, but the same parent plus any second store gives true. The loop scans every
     * entry and does not stop at the first match.
     */
    fun anyShowOnFirstLaunch(list: ArrayList<MultisiteConnectedStores>): Boolean {
        var result = false
        if (list.size > 1) {
            for (i in list.indices) {
                if (list[i].is_parent != null && list[i].is_parent == 1) {
                    if (list[i].showOnFirstLaunch != null && list[i].showOnFirstLaunch == 1) {
                        result = true
                    }
                }
            }
        }
        return result == true
    }

    /**
     * The layout is inflated without being attached to the container. Its root must be a
     * ConstraintLayout, or the cast throws ClassCastException. The binding is built directly from
     * that root view.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLaunchScreenBinding {
        val rootView =
            inflater.inflate(R.layout.fragment_launch_screen, container, false)
                ?: throw NullPointerException("rootView")
        return FragmentLaunchScreenBinding(
            rootView as ConstraintLayout
        )
    }

    /**
     * The repository gets the shared API service from ApiClientProvider, and its other two
     * constructor arguments are passed as null.
     */
    override fun createRepository(): SplashRepository {
        val apiService = ApiClientProvider.get()
        return SplashRepository(
            apiService,
            null,
            null
        )
    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle and is enabled from the start. Back
        // finishes this activity and every activity below it in the same task, instead of
        // returning to an earlier screen.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    requireActivity().finishAffinity()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // Any exception thrown while reading, parsing or routing is only printed by one of the
            // two catch blocks, and then no screen is opened.
            val jsonSettings = Prefs.getString(requireContext(), "settingsData")
            val settings = Gson().fromJson(
                jsonSettings,
                SettingsResponse::class.java
            )
            try {
                AppConfig.saveSettings(settings, requireContext())
                Prefs.getString(requireContext(), "consentData")
                // The safe-call chain yields null as soon as any level of the billing add-on data
                // is missing.
                val multisiteStores =
                    settings.billing?.subscription_add_ons?.multisite_support_feature?.data?.multisite_connected_stores
                if (multisiteStores != null) {
                    anyShowOnEveryLaunch(
                        multisiteStores.toMutableList()
                    )
                }
                // Every missing, null or switched-off condition in this nesting falls through to
                // navigateToNextScreen, so exactly one destination is chosen.
                if (settings.billing != null) {
                    if (settings.billing.subscription_add_ons?.multisite_support_feature?.status != null) {
                        // openMultiSiteDefault sets AppLog.isSiteChanged to true. When this screen
                        // is shown again after a store has been applied, it skips the picker logic
                        // and routes straight on.
                        if (!AppLog.isSiteChanged) {
                            if (settings.billing.subscription_add_ons.multisite_support_feature.status == 1) {
                                // The connected-store list must be non-null and non-empty before
                                // any picker or default-store decision is made.
                                if (settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores != null && settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores?.isNotEmpty() == true) {
                                    // Order matters here. The every-launch picker wins first.
                                    // Next, the first-launch picker is used while Prefs.getBoolean for
                                    // "multisite" is false. Then the default parent store is used
                                    // while "multisite" is true and "multisite_selected" is false.
                                    // Every other case goes to navigateToNextScreen.
                                    if (anyShowOnEveryLaunch(
                                            settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores!!.toMutableList()
                                        )
                                    ) {
                                        // Opens MultiSiteFragment with "fromStart" set, whatever
                                        // the preference flags say.
                                        openStartFragment()
                                    } else if (settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores != null && settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores?.isNotEmpty() == true) {
                                        // Example: the list has two stores, one of them a parent
                                        // with showOnFirstLaunch == 1, and the "multisite"
                                        // preference is false. The picker opens.
                                        if (anyShowOnFirstLaunch(
                                                settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores!!.toMutableList() as ArrayList<MultisiteConnectedStores>
                                            )
                                            && !Prefs.getBoolean(requireContext(), "multisite")
                                        ) {
                                            openStartFragment()
                                        } else {
                                            // This branch is reached when the first-launch flag is
                                            // set but "multisite" is already true. If no store has
                                            // been selected yet, the default parent store is
                                            // applied without showing the picker.
                                            if (anyShowOnFirstLaunch(
                                                    settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores!!.toMutableList() as ArrayList<MultisiteConnectedStores>
                                                )
                                                && Prefs.getBoolean(
                                                    requireContext(),
                                                    "multisite"
                                                )
                                                && !Prefs.getBoolean(
                                                    requireContext(),
                                                    "multisite_selected"
                                                )
                                            ) {
                                                // The first parent store supplies the default credentials
                                                val filteredList =
                                                    settings.billing.subscription_add_ons.multisite_support_feature.data?.multisite_connected_stores?.filter { it.is_parent == 1 }
                                                // anyShowOnFirstLaunch returned true, so at least
                                                // one store has is_parent == 1, and get(0) finds
                                                // one. Only the string fields may be null, and they
                                                // become empty strings.
                                                val mergeClientId: String =
                                                    (filteredList?.get(0)?.client_id
                                                        ?: "") // to handle null case
                                                val mClientSecret =
                                                    (filteredList?.get(0)?.secret
                                                        ?: "") // to handle null case
                                                val multiSiteAppName =
                                                    (filteredList?.get(0)?.app_name
                                                        ?: "") // to handle null case
                                                openMultiSiteDefault(
                                                    mergeClientId,
                                                    mClientSecret,
                                                    multiSiteAppName
                                                )
                                            } else {
                                                navigateToNextScreen(settings)
                                            }
                                        }
                                    } else {
                                        navigateToNextScreen(settings)
                                    }
                                } else {
                                    navigateToNextScreen(settings)
                                }
                            } else {
                                navigateToNextScreen(settings)
                            }
                        } else {
                            navigateToNextScreen(settings)
                        }
                    } else {
                        navigateToNextScreen(settings)
                    }
                } else {
                    navigateToNextScreen(settings)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the same rule as anyShowOnFirstLaunch, but tests showOnEveryLaunch: at least two
     * stores, with one parent whose flag equals 1. Because of the list-size check, a single-store
     * site never gets the every-launch picker.
     */
    fun anyShowOnEveryLaunch(list: List<MultisiteConnectedStores>): Boolean {
        var result = false
        if (list.size > 1) {
            for (i in list.indices) {
                if (list[i].is_parent != null && list[i].is_parent == 1) {
                    if (list[i].showOnEveryLaunch != null && list[i].showOnEveryLaunch == 1) {
                        result = true
                    }
                }
            }
        }
        return result == true
    }

    /**
     * Does nothing if the fragment is no longer attached. The "fromStart" argument tells
     * MultiSiteFragment that it was opened from this launch screen.
     */
    fun openStartFragment() {
        try {
            if (isAdded) {
                val f: Fragment = MultiSiteFragment()
                val bundle = Bundle()
                bundle.putBoolean("fromStart", true)
                f.arguments = bundle
                this.addFragment(f)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the given store credentials and moves on to SplashFragment. When no network is
     * available, it only shows a translated offline toast and stores nothing.
     */
    fun openMultiSiteDefault(
        mergeClientId: String,
        mClientSecret: String,
        multiSiteAppName: String
    ) {
        if (AppLog.isNetworkAvailable(requireContext())) {
            try {
                // Saves the client id, the client secret, a "1" for multiSite and the app name
                // through Prefs, before the in-memory values are changed.
                Prefs.putString(requireContext(), mergeClientId, "client_id")
                Prefs.putString(requireContext(), mClientSecret, "client_secret")
                Prefs.putString(requireContext(), "1", "multiSite")
                Prefs.putString(requireContext(), multiSiteAppName, "MergeAppName")

                val mainApp = requireActivity().applicationContext as MainApplication
                // Removes the saved master token and clears the in-memory copy, so no token from
                // the previously used credentials remains.
                mainApp.preferences.remove("masterToken")

                AppConstants.masterToken = ""

                // Records in CMS_SHARED_PREFERENCES that a multisite store has been chosen. The
                // commit happens when the edit block returns.
                requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                ).edit {
                    putBoolean("multisite_selected", true)
                }
                AppConstants.clientId = mergeClientId
                AppConstants.clientSecret = mClientSecret
                // Setting isSiteChanged makes the next onViewCreated bypass the whole multisite
                // branch.
                AppLog.isSiteChanged = true

                if (AppConfig.clearDatabaseOnSiteChange == true) {
                    // Clearing runs on an IO coroutine that is launched but not awaited.
                    // SplashFragment can therefore be added before every table has been cleared.
                    CoroutineScope(Dispatchers.IO).launch {
                        AppDatabase.getDatabase(requireContext()).clearAllTables()
                    }
                }

                // Initialize APIData object if needed
                if (APIData.instance == null) {
                    // The APIData singleton is created if it does not exist yet, so that reload
                    // below has an instance to work on.
                    APIData.instance = APIData()
                }

                if (APIData.instance == null) {
                    HashMap<String, Any>()
                    HashMap<String, Any>()
                    HashMap<String, Any>()
                }

                // Set up APIData with the current context
                APIData.reload(requireContext())

                // Skips the transaction if the fragment was detached while the code above ran.
                if (isAdded) {
                    this.addFragment(
                        SplashFragment()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LanguageUtils.downloadLanguageStaticModel(
                getString(R.string.network_offline)
            ) { translatedText ->
                Toast.makeText(requireContext(), translatedText, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the consent form first when the consent feature's status is 1 and its data has
     * form_bool == 1. The return then stops every other navigation. Any other combination,
     * including a null field, goes on to the login or home decision.
     */
    fun navigateToNextScreen(settings: SettingsResponse) {
        try {
            if (settings.billing != null) {
                if (settings.billing.subscription_add_ons?.consent_form_feature != null) {
                    if (settings.billing.subscription_add_ons.consent_form_feature.status != null) {
                        if (settings.billing.subscription_add_ons.consent_form_feature.status == 1) {
                            if (settings.billing.subscription_add_ons.consent_form_feature.data != null) {
                                if (settings.billing.subscription_add_ons.consent_form_feature.data?.form_bool != null) {
                                    if (settings.billing.subscription_add_ons.consent_form_feature.data?.form_bool == 1) {
                                        if (isAdded) {
                                            this.addFragment(
                                                ConsentFragment()
                                            )
                                        }
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // HomeActivity opens when the login and signup module is disabled (== 1) or when
            // isLoggedIn is true in CMS_SHARED_PREFERENCES. A missing isLoggedIn counts as false.
            if ((settings.general1?.login_settings?.disable_login_signup_module != null && settings.general1.login_settings.disable_login_signup_module == 1) || requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                ).getBoolean("isLoggedIn", false)
            ) {
                if (activity != null && isAdded) {
                    val intent = Intent(requireActivity(), HomeActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the current task, so back from
                    // HomeActivity cannot return to the launch screens. finish() ends this
                    // activity as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    requireActivity().finish()
                }
            } else if (!((settings.general1?.login_settings?.is_login_first_screen != null && settings.general1.login_settings?.is_login_first_screen == 1) || (settings.general1?.login_settings?.guest_browsing_allowed_bool != null && settings.general1.login_settings.guest_browsing_allowed_bool == 0))) {
                if (activity != null && isAdded) {
                    val intent = Intent(requireActivity(), HomeActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    requireActivity().finish()
                }
            } else {
                // Reached only when login must come first or guests are not allowed.
                if (isAdded) {
                    this.addFragment(
                        LoginFragment()
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
