package app.pagelist

import android.content.Intent
import android.view.View
import app.k9cineblog.android.ui.activities.AuthActivity

/** Continue on the getting-started screen: opens the sign-in to the app list (AuthActivity). */
class ContinueClickListener(val fragment: GettingStartedFragment, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.isAdded) {
            fragment.startActivity(Intent(fragment.requireContext(), AuthActivity::class.java))
        }
    }
}
