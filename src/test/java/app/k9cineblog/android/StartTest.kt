package app.k9cineblog.android

import android.content.Context
import android.net.ConnectivityManager
import android.widget.ImageView
import app.constants.AppConstants
import app.k9cineblog.android.ui.activities.AuthActivity
import app.k9cineblog.android.ui.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: splash, routing, the offline start and the onboarding fallback (jobs 1-4). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    init { Backend.server }

    private fun startToHome(): HomeActivity {
        var next: android.content.Intent? = null
        settle { next = nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        return launch(HomeActivity::class.java, next)
    }

    @Test
    fun freshInstallReachesHomeWithThePosts() {
        launch(MainActivity::class.java)
        startToHome()
        settle { "The Loyal Companion: a review" in texts() }
        assertTrue(texts().containsAll(listOf("Posts", "Pages", "Profile", "28")))
    }

    @Test
    fun offlineStartShowsNoInternetAndRetryRestartsTheSplash() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        val main = launch(MainActivity::class.java)
        settle { "Tap the image to retry" in texts() }
        connectivity.setActiveNetworkInfo(network)
        main.findViewById<ImageView>(R.id.img_timeout).performClick()
        startToHome()
    }

    @Test
    fun tokenFailureOpensOnboardingAndContinueOpensMyApps() {
        AppConstants.clientId = "unknown"
        try {
            launch(MainActivity::class.java)
            settle { "Continue" in texts() && "Skip" in texts() }
        } finally {
            AppConstants.clientId = AppConstants.defaultClientId
        }
        click("Continue")
        assertEquals(AuthActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
