/*
 * Drives the app's start under Robolectric against the shared stub backend. Each test launches
 * MainActivity, waits with settle until the splash records the next activity start, then checks
 * where routing led. The cases are a fresh install reaching the posts, a logged-in start sending
 * its viewed posts, an offline start with back and retry, a refused stored master token, and
 * onboarding after a failed token request. State set here persists across tests (stub store,
 * APIData, preferences, AppConstants), so the test that changes a shared value restores it or logs
 * out again.
 */
package app.k9cineblog.android

import android.content.Context
import android.net.ConnectivityManager
import android.widget.ImageView
import app.constants.AppConstants
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.ui.activities.AuthActivity
import app.k9cineblog.android.ui.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ids

/** The start: splash, routing, the offline start and the onboarding fallback. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Reading the lazy server starts it and sets the discovery-URL property before any activity is
     * launched.
     */
    init { Backend.server }

    private fun startToHome(): HomeActivity {
        var next: android.content.Intent? = null
        // nextStarted removes the intent it returns, so this polls until the splash has asked for
        // its next screen.
        settle { next = nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // Launching with the recorded intent keeps any extras the splash put on it.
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
    fun loggedInStartSendsTheViewedPostsAndClearsThem() {
        // An earlier start stored the settings and the master token.
        launch(MainActivity::class.java)
        startToHome()
        val store = Backend.server.store
        val app = store.apps[0]
        // The store hands out a real user token, which is then saved in the same JSON shape a
        // login response has.
        val token = store.login(app, "reader@k9cineblog.example", "Reader#2024")
        val context = RuntimeEnvironment.getApplication()
        APIData.saveLoginData(context, """{"token_type":"Bearer","access_token":"$token"}""")
        // Post "104" is marked true and "103" false; the assertion below expects only "104" on the
        // server.
        APIData.instance.saveViewedPosts(mapOf("104" to true, "103" to false), context)
        launch(MainActivity::class.java)
        // The app empties its local record once the sync is done, which is the signal to check the
        // server.
        settle { APIData.instance.getViewedPosts(context).isEmpty() }
        val viewed = store.userFor(app, token).ids("viewed")
        assertTrue("104" in viewed && "103" !in viewed)
        // Ends the session in the store so the token does not outlive this test.
        store.logout(token)
    }

    @Test
    fun offlineStartShowsNoInternetWhereBackLeavesAndRetryRestartsTheSplash() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network the splash shows its no-internet screen instead of calling the
        // backend.
        connectivity.setActiveNetworkInfo(null)
        val left = launch(MainActivity::class.java)
        settle { "Tap the image to retry" in texts() }
        left.onBackPressedDispatcher.onBackPressed()
        assertTrue(left.isFinishing)
        val main = launch(MainActivity::class.java)
        settle { "Tap the image to retry" in texts() }
        // Restores the network saved at the start before the retry tap, so the restarted splash
        // can reach home.
        connectivity.setActiveNetworkInfo(network)
        main.findViewById<ImageView>(R.id.img_timeout).performClick()
        startToHome()
    }

    @Test
    fun aStoredMasterTokenThatIsRefusedIsReplacedAndTheStartGoesOn() {
        launch(MainActivity::class.java)
        startToHome()
        val preferences = (RuntimeEnvironment.getApplication() as MainApplication).preferences
        // Overwrites the stored master token; the next start must get a refusal and fetch a new
        // one.
        preferences.putString("masterToken", "expired")
        launch(MainActivity::class.java)
        startToHome()
        assertNotEquals("expired", preferences.getString("masterToken"))
    }

    @Test
    fun tokenFailureOpensOnboardingAndContinueOpensMyApps() {
        // An unknown client id makes the token request fail; the finally block restores the
        // default before any click, so later tests are unaffected.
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
