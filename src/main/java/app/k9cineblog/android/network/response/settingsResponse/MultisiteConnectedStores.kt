/*
 * Models one connected store of a multisite group as read from the settings answer. Every property
 * is nullable and defaults to null, so a key missing from the JSON leaves null. On/off settings
 * are Int values, not Boolean.
 */
package app.k9cineblog.android.network.response.settingsResponse

/** A store (app) of a multisite group; is_parent 1 marks the parent store. */
data class MultisiteConnectedStores(
    val is_parent: Int? = null,
    val showOnFirstLaunch: Int? = null,
    val showOnEveryLaunch: Int? = null,
    val client_id: String? = null,
    val secret: String? = null,
    val app_name: String? = null,
    val app_id: String? = null,
    val user_id: String? = null,
    val country_iso: String? = null,
    val country_name: String? = null,
    val site_url: String? = null,
    val app_icon_image: String? = null,
    val title: String? = null,
    val layout: String? = null,
    val locationMarkerImage: String? = null,
    val show_app_icon: Int? = null,
    val show_app_name: Int? = null,
    val show_country_flag: Int? = null,
    val show_country_name: Int? = null,
    val show_site_url: Int? = null,
    val showLocations: Int? = null,
    val showDistance: Int? = null,
    val isBlackIcon: Int? = null,
    val mapCoordinates: MapCoordinates? = null,
    val selectedLocationMarkerColorObject: ColorObject? = null,
    val locationMarkerColorObject: ColorObject? = null
)

/**
 * A store's map position; either coordinate is null when the answer leaves it out.
 */
data class MapCoordinates(val latitude: Double? = null, val longitude: Double? = null)
