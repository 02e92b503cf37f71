/*
 * Reads the settings' support chat modules: CustomerSupportModules lists SupportModule entries,
 * each giving a module name, a status string ("1" means on) and a ModuleData. Every field is
 * private with only a getter, so values stay fixed once the object is built, and a getter yields
 * null for any value left unset.
 */
package app.k9cineblog.android.network.response.settingsResponse

/** The chat-with-support modules of the settings. */
class CustomerSupportModules {
    private var data: List<SupportModule>? = null

    fun getData() = data
}

/** module: custom_script, tawkto, custom_url, livechat, zendesk or intercom; module_status "1": on. */
class SupportModule {
    private var module_status: String? = null
    private var module: String? = null
    private var module_data: ModuleData? = null

    fun getModule_status() = module_status
    fun getModule() = module
    fun getModule_data() = module_data
}

/**
 * Which of these values apply depends on the module.
 */
class ModuleData {
    private var module_script: String? = null
    private var module_url: String? = null
    private var module_licence_id: String? = null
    private var module_account_key: String? = null
    private var android_app_id: String? = null
    private var android_api_key: String? = null

    fun getModule_script() = module_script
    fun getModule_url() = module_url
    fun getModule_licence_id() = module_licence_id
    fun getModule_account_key() = module_account_key
    fun getAndroid_app_id() = android_app_id
    fun getAndroid_api_key() = android_api_key
}
