// Stand-in for the outside UI library: one site of its site picker (AMSMergeComposeView),
// under the package name the app imports it from.
package app.mergeapp.model

class MultiSiteItem {
    var clientId: String? = null
    var secret: String? = null
    var countryIso: String? = null
    var countryName: String? = null
    var appName: String? = null
    var siteUrl: String? = null
    var imageUrl: String? = null
    var isParent: Int? = null
    var showAppIcon: Int? = null
    var showAppName: Int? = null
    var showCountryFlag: Int? = null
    var showCountryName: Int? = null
    var showSiteUrl: Int? = null
    var appId: String = ""
    var isSelected: Boolean = false
}
