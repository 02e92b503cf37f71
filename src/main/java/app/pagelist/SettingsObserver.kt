/*
 * Handles the settings API result during splash and chooses the next step. On success it replaces
 * the stored settingsData JSON and clears APIData's cached settings and page items. It then
 * reloads the settings and turns language support on or off from the billing add-on status. With
 * language support on, it records the default language code and either goes on to the update check
 * or applies the language first. Failures fall back to cached settings when any exist, and
 * otherwise to onboarding.
 */
package app.pagelist

import android.content.Context
import app.util.Prefs
import androidx.lifecycle.Observer
import app.network.ApiResult
import app.k9cineblog.android.network.APIData
import app.language.LanguageUtils
import app.util.AppLog
import com.google.gson.Gson

class SettingsObserver(
    private val fragment: SplashFragment
) : Observer<ApiResult<*>> {

    override fun onChanged(result: ApiResult<*>) {
        when (result) {
            is ApiResult.Success<*> -> {
                Prefs.remove(fragment.requireContext(), "settingsData")
                APIData.instance.settingsResponse = null
                val gson = Gson()
                val json = gson.toJson(result.data)
                Prefs.putString(fragment.requireContext(), json, "settingsData")
                APIData.instance.pageItems = null
                val response = APIData.instance.getSettings(fragment.requireContext())
                APIData.instance.settingsResponse = response
                // Status 1 is the only value that enables language support; a null anywhere in the
                // chain leaves it disabled.
                LanguageUtils.enabled = response?.billing?.subscription_add_ons?.language_support_feature?.status == 1

                try{
                    if (null != response && response.general1?.default_language != null) {
                        if (response.billing?.subscription_add_ons?.language_support_feature?.status == 1) {

                            // Set source language
                            val code = response.general1.default_language.split("_")
                            // Only the part before the first underscore is used; e.g. a
                            // default_language of "fr_CA" gives code[0] "fr", and a value with no
                            // underscore is used whole.
                            val storedLang = Prefs.getString(fragment.requireContext(), "defaultLang")
                            // The default language is rewritten when the stored one is "0" or
                            // differs from code[0]; an equal value skips this whole block.
                            if ((storedLang == "0"
                                        || code[0] != storedLang)
                            ) {
                                AppLog.log( "Default Language set -- ${code[0]}" )
                                Prefs.remove(fragment.requireContext(), "defaultLang")
                                Prefs.remove(fragment.requireContext(), "defLanguageName")
                                Prefs.putString(fragment.requireContext(), code[0], "defaultLang")
                                // An empty code[0] is still stored, but the source language falls
                                // back to "en".
                                if(code[0].isNotEmpty()) LanguageUtils.sourceLanguage = code[0]
                                else LanguageUtils.sourceLanguage = "en"
                                val lang = fragment.loadDefaultLanguage()
                                if (lang.isNotEmpty()) {
                                    Prefs.putString(fragment.requireContext(), lang, "defLanguageName")
                                }
                            }

                            APIData.instance.getSettings(fragment.requireContext())

                            val langChecker = Prefs.getString(fragment.requireContext(), "langLocal")
                            // A langLocal that is neither "0" nor empty goes straight to the
                            // update check; otherwise code[0] is applied and
                            // OnLoadCompleteCallback continues afterwards.
                            if (langChecker != "0"
                                && langChecker.isNotEmpty()
                            ) {
                                AppLog.log( "Language set" )
                                fragment.checkAppUpdate()
                            } else {
                                fragment.applyLanguage(
                                    code[0],
                                    OnLoadCompleteCallback(fragment)
                                )
                            }
                        } else {
                            fragment.checkAppUpdate()
                        }

                    }
                    else {
                        fragment.checkAppUpdate()
                    }
                }
                catch (e:Exception){
                    // An exception anywhere in the language handling still advances to the update
                    // check.
                    fragment.checkAppUpdate()
                    e.printStackTrace()
                }
            }
            is ApiResult.Failure<*> -> {

                // This is the same invalid-master-token test the init observer uses: a 419 with
                // that message reloads init data.
                if (result.code != null && (result.code == 419) && result.errorBody?.message.toString().contains("Unauthenticated. Invalid Master token.", true)) {
                    fragment.getViewModel().loadInitData()
                }
                else if (fragment.requireContext().getSharedPreferences(
                        "CMS_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE
                    ).getString("settingsData", "0")
                        .toString() != "0" && fragment.requireContext().getSharedPreferences(
                        "CMS_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE
                    )
                        .getString("settingsData", "0").toString().isNotEmpty()
                ) {
                    // Settings stored by an earlier run let startup continue despite the failed
                    // request; with none stored, onboarding opens.
                    fragment.checkAppUpdate()
                } else {
                    fragment.openOnboardingFragment()
                }
            }
            else -> {
                fragment.openOnboardingFragment()
            }
        }
    }
}
