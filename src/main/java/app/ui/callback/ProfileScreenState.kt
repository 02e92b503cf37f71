/*
 * Plain mutable fields that ProfileContent reads when it composes; they are not Compose state, so
 * a later change shows only when ProfileContent composes again with this object. Labels default to
 * empty strings and flags to false.
 */
package app.ui.callback

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Everything the profile content shows, filled by ProfileFragment.bindProfile.
 */
class ProfileScreenState {
    var leftButton: AMSTitleBar.LeftButton = AMSTitleBar.LeftButton.BACK
    /**
     * Must be set before ProfileContent runs, which reads it at once; otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var listener: ProfileActions
    var showLogin = false
    var isLoggedIn = false
    var isTablet = false
    var showAddress = false
    var showOrders = false
    var showRewards = false
    var showBookmarks = false
    var isEmailAccount = false
    var title = ""
    var guestName = ""
    var loginLabel = ""
    var fullName = ""
    var email = ""
    var rewardsLabel = ""
    var rewardsPoints = ""
    var wishlistLabel = ""
    var ordersLabel = ""
    var addressLabel = ""
    var changePasswordLabel = ""
    var logoutLabel = ""
    var deleteAccountLabel = ""
    var settingsLabel = ""
    var chatLabel = ""
    var bookmarkLabel = ""
    var version = ""
}
