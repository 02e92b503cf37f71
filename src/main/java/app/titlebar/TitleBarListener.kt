package app.titlebar

import com.appmysite.baselibrary.titlebar.AMSTitleBarListener

/** Receives the events of an AMSTitleBar; the menu and back events are the app's own extras. */
interface TitleBarListener : AMSTitleBarListener {
    fun onTitleBarMenuButton() {}
    fun onTitleBarBack() {}
}
