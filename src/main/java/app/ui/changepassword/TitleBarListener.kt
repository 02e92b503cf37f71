package app.ui.changepassword

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Title-bar listener of the change-password screen: the left button goes to the actions. */
class TitleBarListener(private val state: ChangePasswordScreenState) : app.titlebar.TitleBarListener {

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        state.actions.onTitleBarAction(button)
    }
}
