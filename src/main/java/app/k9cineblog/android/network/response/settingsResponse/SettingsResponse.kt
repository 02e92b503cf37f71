/*
 * Describes the settings answer as a tree of data classes filled from JSON. SettingsResponse is
 * the root, and each nested class mirrors one JSON object. Every property is nullable with a null
 * default, so readers walk the tree with safe calls. The home screen does this with
 * billing?.subscription_add_ons?.multisite_support_feature. Flags are Int values, which readers
 * compare against numbers such as 1 rather than reading as Boolean.
 */
package app.k9cineblog.android.network.response.settingsResponse

/** The app's settings as the settings endpoint answers them (stored as JSON under "settingsData"). */
data class SettingsResponse(
    val _id: String? = null,
    val user_id: String? = null,
    val app_id: String? = null,
    val aws_url: String? = null,
    val aws_directory: AwsDirectory? = null,
    val implementationVersion: String? = null,
    val general1: General? = null,
    val billing: Billing? = null,
    val post_settings: PostSettings? = null,
    val cms_settings: CmsSettings? = null,
    val app_monetization: AppMonetization? = null,
    val appMonetizationData: List<AppMonetizationData>? = null
)

/** Folders under aws_url: flag images, app icons and marker icons. */
data class AwsDirectory(val countriesFlagUrl: AwsFolder? = null, val appIcon: AwsFolder? = null, val icons: AwsFolder? = null)

data class AwsFolder(val flag_url: String? = null, val display: String? = null, val flaticon: String? = null)

data class General(
    val default_language: String? = null,
    val enable_auto_translate: Int? = null,
    val enable_language_selection: Int? = null,
    val force_app_to_update_latest_version: Int? = null,
    val login_settings: LoginSettings? = null
)

data class LoginSettings(
    val disable_login_signup_module: Int? = null,
    val is_login_first_screen: Int? = null,
    val guest_browsing_allowed_bool: Int? = null
)

/** What the app's owner has bought. */
data class Billing(val subscription_add_ons: SubscriptionAddOns? = null)

/**
 * Each bought feature is wrapped in AddOn with its own data type, except customer_support_modules,
 * which is held directly. Language support keeps its data untyped as Any.
 */
data class SubscriptionAddOns(
    val multisite_support_feature: AddOn<MultisiteData>? = null,
    val consent_form_feature: AddOn<ConsentData>? = null,
    val language_support_feature: AddOn<Any>? = null,
    val customer_support_modules: CustomerSupportModules? = null
)

/** An add-on: status 1 when bought, and its data. */
data class AddOn<T>(val status: Int? = null, val data: T? = null)

/**
 * Payload of the multisite add-on. The home screen adds its sites tab only when the add-on's
 * status is 1 and this list is not empty.
 */
data class MultisiteData(val multisite_connected_stores: List<MultisiteConnectedStores>? = null)

data class ConsentData(val form_bool: Int? = null)

data class PostSettings(
    val showPublishDateListing: Int? = null,
    val showAuthorOnPost: Int? = null,
    val showFilter: Int? = null,
    val showSort: Int? = null,
    val showTotalCount: Int? = null,
    val postsViewStyle: String? = null,
    val enablePostSearch: Int? = null,
    val enableBookmarking: Int? = null,
    val showBookmarkIconOnPostListingPage: Int? = null,
    val imageRatioOnPostListingPage: String? = null,
    val imageShapeOnPostListingPage: String? = null
)

data class CmsSettings(
    val layout: String? = null,
    val backgroundColorObject: ColorObject? = null,
    val textColorObject: ColorObject? = null,
    val tileBackColorObject: ColorObject? = null
)

/**
 * A colour setting nests three levels: app_data, then a list of colors, then one hex string for
 * each entry.
 */
data class ColorObject(val app_data: ColorData? = null)

data class ColorData(val colors: List<ColorHex>? = null)

data class ColorHex(val hex: String? = null)

data class AppMonetization(val android: AndroidAds? = null)

/**
 * Each list of ad units sits beside its own Int toggle: one pair for page lists and one for blog
 * list pages.
 */
data class AndroidAds(
    val pageListsToggle: Int? = null,
    val pageListsAds: List<AdUnit>? = null,
    val blogListsPageToggle: Int? = null,
    val blogListsPageAds: List<AdUnit>? = null
)

/**
 * One ad placement: the unit id and where it goes, both as plain strings from the answer.
 */
data class AdUnit(val ad_unit_id: String? = null, val ad_position: String? = null)
