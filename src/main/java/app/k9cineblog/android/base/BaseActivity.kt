package app.k9cineblog.android.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.language.RtlFlags
import common.AppConfig

/** The app's activities: each one records the system bar heights the screens lay out around. */
open class BaseActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RtlFlags.statusHeight = systemDimension("status_bar_height").toFloat()
        AppConfig.navigationBarHeight = systemDimension("navigation_bar_height")
    }

    private fun systemDimension(name: String): Int {
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
