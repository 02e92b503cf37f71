package app.ui.callback

import app.titlebar.TitleBarListener
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Title-bar listener of the profile screen: the left button goes to the profile actions. */
class ProfileTitleBarListener(private val state: ProfileScreenState) : TitleBarListener {

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        state.listener.onTitleBarAction(button)
    }
}
