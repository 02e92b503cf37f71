// Stand-in for the outside UI library: the map data and listener of its site picker
// (AMSMergeComposeView), under the package name the app imports them from.
package app.mergeapp

import app.mergeapp.model.MultiSiteItem

/** Map settings of the site picker and one marker per site location. */
class MapMarkersData {
    var title: String = ""
    var showLocations: Boolean = false
    var showDistance: Boolean = false
    var layout: Int = 0
    var markers: MutableList<MapMarker>? = mutableListOf()

    class MapMarker(
        val isParent: Int,
        val latitude: Double,
        val longitude: Double,
        val appName: String,
        val countryName: String,
        val appId: String,
        val markerImageUrl: String,
        val selectedColorHex: String,
        val colorHex: String,
        val isBlackIcon: Int
    )
}

fun interface MergeAppListener {
    fun onItemClick(item: MultiSiteItem)
}
