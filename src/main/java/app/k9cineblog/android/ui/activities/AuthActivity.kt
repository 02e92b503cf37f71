package app.k9cineblog.android.ui.activities

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.k9cineblog.android.R
import app.k9cineblog.android.base.BaseActivity
import app.pagelist.MyAppsFragment

/** Hosts the app list of a builder account (MyAppsFragment), opened from getting started. */
class AuthActivity : BaseActivity() {
    lateinit var allAps: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        allAps = findViewById(R.id.allAps)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, MyAppsFragment()).commit()
        }
    }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit()
    }
}
