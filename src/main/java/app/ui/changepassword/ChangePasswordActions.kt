package app.ui.changepassword

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** What the change-password form and its title bar ask of ChangePasswordFragment. */
interface ChangePasswordActions {
    fun onSavePassword(currentPassword: String, newPassword: String, reenterNewPassword: String)
    fun onTitleBarAction(action: AMSTitleBar.LeftButton)
}
