/*
 * Handles one click by running a fixed action picked by type, casting target to the class that
 * action needs. Type 0 restarts start-up from a NoInternetFragment, 1 and 2 call a member on a
 * settings or side-menu view, and any other value opens a fixed web address. A null target or one
 * of the wrong class makes the cast throw.
 */
package app.pagelist

import android.content.Intent
import android.net.Uri
import android.view.View
import app.k9cineblog.android.MainActivity
import app.util.AppLog
import com.appmysite.baselibrary.settings.AMSSettingView
import com.appmysite.baselibrary.sidemenu.AMSSideMenuView
import com.appmysite.baselibrary.titlebar.AMSWebViewTitleBar

class ViewClickHandler(val target: Any?, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val fragment = target as NoInternetFragment
                AppLog.log("onclick")
                try {
                    if (fragment.isAdded) {
                        // Makes MainActivity's group visible again before adding a new
                        // SplashFragment, so the whole splash flow runs again; exceptions are only
                        // printed.
                        if (fragment.activity is MainActivity) {
                            (fragment.activity as MainActivity).group.visibility = View.VISIBLE
                        }
                        fragment.addFragment(SplashFragment())
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            1 -> {
                val view1 = target as AMSSettingView
                // The safe call does nothing when the property is null.
                view1.u?.D()
            }
            2 -> {
                val view1 = target as AMSSideMenuView
                view1.J?.e1()
            }
            else -> {
                val view1 = target as AMSWebViewTitleBar
                // Starts an ACTION_VIEW intent from the title bar's context, leaving the system to
                // choose the app that opens the address.
                view1.context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.appbuilder.example/?utm_source=app&utm_medium=watermark")
                    )
                )
            }
        }
    }
}
