/*
 * Robolectric tests of the home activity, the chat screen, the store picker and the builder's apps
 * screen, run against a local test server whose served app data the tests edit and restore. Each
 * test starts from MainActivity, follows the intent it starts into HomeActivity and checks
 * on-screen texts, preference values and started intents. Served settings and stored preferences
 * are shared between tests, so each change is undone in a finally block, mostly through fresh.
 */
package app.k9cineblog.android

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import app.constants.AppConstants
import app.k9cineblog.android.ui.activities.AuthActivity
import app.k9cineblog.android.ui.activities.HomeActivity
import app.language.ThemeColors
import app.util.AppLog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Home navigation, chat with support, the site picker and the builder's apps. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Reads Backend.server whenever a test instance is built, before any test body uses it.
     */
    init { Backend.server }

    /**
     * Picker label of the second store: a name and a host joined by a middle dot.
     */
    private val uk = "K9 Cineblog UK · uk.k9cineblog.example"

    /**
     * The preference file that Prefs uses, so the test sees exactly what the app stored.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * MainActivity is expected to start HomeActivity, which is then launched with that same intent
     * so its extras carry over.
     */
    private fun startToHome(): HomeActivity {
        var next: Intent? = null
        settle { next = nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        return launch(HomeActivity::class.java, next)
    }

    /**
     * The MainActivity instance is dropped, and the tests work on the HomeActivity that follows
     * it.
     */
    private fun start() = launch(MainActivity::class.java).let { startToHome() }

    /** The add-ons of a served app; a test switches one on and back off. */
    private fun addOns(app: String) = Backend.server.store.app(app)!!.getAsJsonObject("settings")
        .getAsJsonObject("billing").getAsJsonObject("subscription_add_ons")

    /**
     * Also false when the view is absent, since the null-safe visibility never equals VISIBLE.
     */
    private fun shown(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id)?.visibility == View.VISIBLE

    /**
     * The resource id the chat screen's image was created from, read through Robolectric's
     * drawable shadow.
     */
    private fun image(activity: android.app.Activity) =
        shadowOf(activity.findViewById<ImageView>(R.id.img_no_blog).drawable).createdFromResId

    private fun back(activity: androidx.activity.ComponentActivity) {
        // Goes through the back dispatcher, so the activity's registered back callbacks run as
        // they would for a real back press.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(3) { true }
    }

    @Test
    fun homeTabsSideMenuBackAndExit() {
        val home = start()
        // A post title from the served feed marks the post list as loaded.
        settle { "The Loyal Companion: a review" in texts() }
        assertTrue(texts().containsAll(listOf("Posts", "Pages", "Profile", "Chat")))
        // With multisite off in the served settings, no Sites tab appears.
        assertFalse("Sites" in texts())

        click("Menu")
        assertTrue(shown(home, R.id.side_menu))
        click("Pages")
        settle { "About us" in texts() }
        // Picking a menu entry closes the side menu.
        assertFalse(shown(home, R.id.side_menu))

        click("About us")
        settle { "Open full view" in texts() }
        click("Back")
        settle { "Guides" in texts() }

        click("Chat")
        settle { "Chat with us" in texts() }
        // The chat screen hides the bottom bar, and going back shows it again.
        assertFalse(shown(home, R.id.bottom_bar))
        back(home)
        settle { "The Loyal Companion: a review" in texts() }
        assertTrue(shown(home, R.id.bottom_bar))

        // The negative answer comes first, because the positive one finishes the activity and must
        // be last; after each answer, whether the activity is finishing must match that answer.
        for (answer in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            back(home)
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick()
            settle(3) { true }
            assertEquals(answer == AlertDialog.BUTTON_POSITIVE, home.isFinishing)
        }
    }

    @Test
    fun chatWithoutModuleShowsNoDataAndOfflineNoInternet() {
        val home = start()
        click("Chat")
        settle { shown(home, R.id.img_no_blog) }
        assertFalse(shown(home, R.id.chatwebview))
        // With no support module switched on, the screen shows the no-data image in place of the
        // chat view.
        assertEquals(ThemeColors.getNoDataImage(), image(home))
        back(home)

        val manager = home.getSystemService(android.net.ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network, the same screen shows the no-internet image; the finally block
        // puts the saved network back for later tests.
        connectivity.setActiveNetworkInfo(null)
        try {
            click("Chat")
            settle { shown(home, R.id.img_no_blog) }
            assertEquals(ThemeColors.getNoInternetImage(), image(home))
        } finally {
            connectivity.setActiveNetworkInfo(network)
        }
    }

    @Test
    fun chatLoadsTheModuleSwitchedOnAndPicksTheLastActiveModuleByType() {
        val url = addOns("101").getAsJsonObject("customer_support_modules").getAsJsonArray("data")[0].asJsonObject
        url.addProperty("module_status", "1")
        // The module is switched on only while start() loads the settings and off again in the
        // served data afterwards, so later tests see it off.
        val home = try { start() } finally { url.addProperty("module_status", "0") }
        click("Chat")
        // Expected text for the module switched on above, built from the test server's url.
        settle { "Chat 1: ${Backend.server.url}support/chat" in texts() }
        assertFalse(shown(home, R.id.img_no_blog))
        back(home)

        // Builds one module entry the way the served JSON has it: a status, a module type and one
        // data field.
        fun module(on: Int, name: String, field: String, value: String) =
            """{"module_status":"$on","module":"$name","module_data":{"$field":"$value"}}"""
        // Each entry maps a module list to the text the chat screen should show. The last case
        // switches two modules on and a third off, and expects the text of the later active one.
        val cases = mapOf(
            module(1, "custom_script", "module_script", "S") to "Chat 3: S",
            module(1, "livechat", "module_licence_id", "L") to "Chat 4: L",
            module(1, "zendesk", "module_account_key", "Z") to "Chat 5: Z",
            module(1, "intercom", "android_app_id", "I") to "Chat 6: I",
            module(1, "tawkto", "module_url", "T") to "Chat 1: T",
            module(1, "other", "module_url", "O") to "Chat 1: O",
            module(1, "livechat", "module_licence_id", "L") + "," + module(1, "zendesk", "module_account_key", "Z") + "," +
                module(0, "custom_url", "module_url", "U") to "Chat 5: Z",
        )
        for ((modules, expected) in cases) {
            // The settings as the splash keeps them, with these modules.
            val settings = JsonParser.parseString(prefs().getString("settingsData", null)).asJsonObject
            settings.getAsJsonObject("billing").getAsJsonObject("subscription_add_ons")
                .add("customer_support_modules", JsonParser.parseString("""{"data":[$modules]}"""))
            // commit writes synchronously, so the rewritten settings are stored before the chat
            // opens.
            prefs().edit().putString("settingsData", settings.toString()).commit()
            // Also clears APIData's in-memory settings, which leaves the rewritten stored copy as
            // the only one.
            app.k9cineblog.android.network.APIData.instance.settingsResponse = null
            click("Chat")
            settle { expected in texts() }
            back(home)
        }
    }

    /** Clean prefs with [flags], and the app's own credentials, as on a new install. */
    private fun fresh(vararg flags: String) {
        // Clears every stored key, then sets each given flag to true, in one commit.
        prefs().edit().clear().apply { flags.forEach { putBoolean(it, true) } }.commit()
        AppLog.isSiteChanged = false
        // Stores "0" for both credentials, which saveClientCredentials maps back to the app's
        // default id and secret.
        AppLog.saveClientCredentials(RuntimeEnvironment.getApplication(), "0", "0")
    }

    @Test
    fun sitePickerSwitchesToThePickedStoreOnce() {
        val feature = addOns("101").getAsJsonObject("multisite_support_feature")
        val feature102 = addOns("102").getAsJsonObject("multisite_support_feature")
        // Turns multisite on in both served apps; the finally block turns both off again and
        // resets the stored state.
        feature.addProperty("status", 1)
        feature102.addProperty("status", 1)
        try {
            launch(MainActivity::class.java)
            settle { uk in texts() }
            assertTrue("K9 Cineblog · k9cineblog.example" in texts())
            // Showing the picker marks the install as multisite.
            assertTrue(prefs().getBoolean("multisite", false))
            click(uk)
            startToHome()
            // Picking the second store switches to its client id and marks a store as chosen, and
            // the master token now belongs to app 102.
            assertEquals("k9-client-102", prefs().getString("client_id", null))
            assertTrue(prefs().getBoolean("multisite_selected", false))
            assertEquals("102", Backend.server.store.appFor(prefs().getString("masterToken", null)).get("app_id").asString)
            settle { "6" in texts() && "Sites" in texts() }

            // The Sites tab reopens the picker, and picking the first store goes back to the
            // default client id.
            click("Sites")
            settle { uk in texts() }
            click("K9 Cineblog · k9cineblog.example")
            startToHome()
            assertEquals(AppConstants.defaultClientId, prefs().getString("client_id", null))
        } finally {
            feature.addProperty("status", 0)
            feature102.addProperty("status", 0)
            fresh()
        }
    }

    @Test
    fun storeChoiceFollowsTheParentStoreFlags() {
        val feature = addOns("101").getAsJsonObject("multisite_support_feature")
        val stores = feature.getAsJsonObject("data").getAsJsonArray("multisite_connected_stores").map { it.asJsonObject }
        // Sets a store's parent, first-launch and every-launch flags, each to 1 or 0.
        fun flags(store: JsonObject, parent: Int, first: Int, every: Int) {
            store.addProperty("is_parent", parent)
            store.addProperty("showOnFirstLaunch", first)
            store.addProperty("showOnEveryLaunch", every)
        }
        feature.addProperty("status", 1)
        try {
            // Every launch: the picker again, although a store was picked before.
            flags(stores[0], 1, 1, 1)
            fresh("multisite", "multisite_selected")
            launch(MainActivity::class.java)
            settle { uk in texts() }

            // First launch over, none picked: the parent store (here the UK one) is taken.
            flags(stores[0], 0, 0, 0)
            flags(stores[1], 1, 1, 0)
            fresh("multisite")
            start()
            assertEquals("k9-client-102", prefs().getString("client_id", null))
            assertTrue(prefs().getBoolean("multisite_selected", false))

            // A store picked before: the normal route on the credentials in use.
            fresh("multisite", "multisite_selected")
            start()
            // No switch happened, so the client id is still the "0" that fresh stored.
            assertEquals("0", prefs().getString("client_id", null))

            // The launch flags count on a parent store only.
            flags(stores[1], 0, 1, 1)
            fresh()
            start()
            // With no parent store, the install is never marked as multisite.
            assertFalse(prefs().getBoolean("multisite", false))
        } finally {
            // Restores the served defaults: the first store as parent, shown on first launch, and
            // the second store with no flags.
            flags(stores[0], 1, 1, 0)
            flags(stores[1], 0, 0, 0)
            feature.addProperty("status", 0)
            fresh()
        }
    }

    @Test
    fun myAppsListSearchSelectGuestWebsiteAndLogout() {
        try {
            start()
            val auth = launch(AuthActivity::class.java)
            fun signIn(password: String) {
                auth.findViewById<EditText>(R.id.admin_email).setText("builder@k9cineblog.example")
                auth.findViewById<EditText>(R.id.admin_password).setText(password)
                click("Login")
            }
            signIn("wrong")
            settle { ShadowToast.getTextOfLatestToast() == "These credentials do not match our records." }
            // A refused sign-in stores no admin token.
            assertEquals(null, prefs().getString("admin_token", null))
            val logged = ArrayList<String>()
            // OkHttp logs through java.util.logging under its class name, and this handler
            // collects every message while the correct sign-in runs.
            val okhttpLog = Logger.getLogger(OkHttpClient::class.java.name)
            val handler = object : Handler() {
                override fun publish(record: LogRecord) { logged.add(record.message) }
                override fun flush() {}
                override fun close() {}
            }
            okhttpLog.addHandler(handler)
            signIn("Builder#2024")
            settle { "Paws Weekly" in texts() && "K9 Cineblog UK" in texts() }
            val token = prefs().getString("admin_token", null)!!
            // The admin requests are not written to the log.
            assertTrue(logged.none { token in it })
            okhttpLog.removeHandler(handler)

            // The search field is the first child of the my-apps view, and the IME search action
            // runs the search.
            val search = (auth.findViewById<android.view.ViewGroup>(R.id.ams_my_app)).getChildAt(0) as EditText
            search.setText("paws")
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            settle { "Paws Weekly" in texts() && "K9 Cineblog" !in texts() }
            // Clear brings back the full list; Grid switches the layout, and the second store
            // still shows.
            click("Clear")
            settle { "K9 Cineblog" in texts() }
            click("Grid")
            settle { "K9 Cineblog UK" in texts() }

            click("Guest")
            // Guest goes back to the app's own credentials and restarts MainActivity.
            assertEquals(AppConstants.defaultClientId, prefs().getString("client_id", null))
            assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
            click("Website")
            // Website opens the builder's site as an intent's data.
            assertEquals("https://apps.builder.example/", nextStarted()!!.dataString)

            click("Paws Weekly")
            // Choosing an app stores its client id and restarts into its home screen, which shows
            // its posts.
            assertEquals("paws-client-103", prefs().getString("client_id", null))
            launch(MainActivity::class.java, nextStarted())
            startToHome()
            settle { "Review: Rescue Road" in texts() }

            // Sets current back to the sign-in activity before its Logout is clicked.
            current = auth
            click("Logout")
            settle { auth.isFinishing }
            // Logout resets the client id, removes the admin token, ends the token on the server
            // and restarts the app in a new task with the old task cleared.
            assertEquals("0", prefs().getString("client_id", null))
            assertEquals(null, prefs().getString("admin_token", null))
            assertTrue(runCatching { Backend.server.store.adminFor(token) }.isFailure)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, nextStarted()!!.flags)

            // Signed out, the next visit opens the sign-in form; a stored token the server no
            // longer accepts gets a 401, and the screen logs out.
            launch(AuthActivity::class.java)
            settle { "Login" in texts() && "Paws Weekly" !in texts() }
            (RuntimeEnvironment.getApplication() as MainApplication).preferences.putString("admin_token", token)
            // Restoring the revoked token makes the apps request fail with a 401, which is the
            // case AdminViewModel passes to onLogoutClick, and the screen finishes.
            val again = launch(AuthActivity::class.java)
            settle { again.isFinishing }
        } finally {
            // Clears the admin token kept in AppConstants, then resets the prefs and credentials
            // for the next test.
            AppConstants.adminToken = ""
            fresh()
        }
    }
}
