package app.ui.callback

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * What the profile screen's content and title bar can ask of the profile fragment.
 */
interface ProfileActions {
    fun onTitleBarAction(b: AMSTitleBar.LeftButton)
    fun onStarted()
    fun onResumed()
    fun openLoginScreen()
    fun openPostDetail()
    fun openChat()
    fun openBookmarks()
    fun openChangePassword()
    fun showLogoutConfirm(callback: ProfileCallback)
    fun showDeleteConfirm(callback: LoginCallback)
    fun onDialogClosed()
}
