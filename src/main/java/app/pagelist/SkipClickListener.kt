package app.pagelist

import android.os.Bundle
import android.view.View

/** Skip on the getting-started screen: runs the splash again, marked as coming from a skip. */
class SkipClickListener(val fragment: GettingStartedFragment, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val splash = SplashFragment()
        splash.arguments = Bundle().apply { putBoolean("FromSkip", true) }
        fragment.addFragment(splash)
    }
}
