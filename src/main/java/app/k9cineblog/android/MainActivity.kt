package app.k9cineblog.android

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.compose.ui.platform.ComposeView
import app.k9cineblog.android.base.BaseActivity
import app.pagelist.SplashFragment

/**
 * The start host: the splash visuals (group, progressbar) under the container where SplashFragment
 * and the screens after it are stacked.
 */
class MainActivity : BaseActivity() {
    lateinit var group: View
    lateinit var progressbar: ProgressBar
    lateinit var composeView: ComposeView
    lateinit var allAps: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        group = findViewById(R.id.group)
        progressbar = findViewById(R.id.progressbar)
        composeView = findViewById(R.id.composeView)
        allAps = findViewById(R.id.allAps)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, SplashFragment()).commit()
        }
    }

    /** Lays the screen out again in the direction of the language now in use. */
    fun refreshLayout() {
        window.decorView.layoutDirection = resources.configuration.layoutDirection
        window.decorView.requestLayout()
    }

    /** The splash has given way to another screen: its visuals are hidden. */
    fun onSplashSkipped() {
        group.visibility = View.GONE
        progressbar.visibility = View.GONE
    }
}
