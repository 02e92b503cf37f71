/*
 * Covers the account flows against the stub store: login from the profile tab and as the first
 * screen, the profile rows for a guest and for users, logout and account deletion behind a
 * confirmation dialog, sessions ended when the server refuses a token, password changes checked on
 * screen and by the server, settings, and the tokens the view-model tasks send. Compose screens
 * are read and driven through semantics nodes, classic views through texts and click, and the
 * confirmation through the platform AlertDialog. Login state is read from the app's shared
 * preferences and from APIData. Changes to the shared store (users, login settings) are made under
 * its lock and undone in finally.
 */
package app.pagelist

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import api.ApiClientProvider
import app.constants.AppConstants
import app.k9cineblog.android.Backend
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.R
import app.k9cineblog.android.click
import app.k9cineblog.android.current
import app.k9cineblog.android.launch
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.nextStarted
import app.k9cineblog.android.settle
import app.k9cineblog.android.texts
import app.k9cineblog.android.ui.activities.HomeActivity
import app.network.ApiResult
import app.repository.ChangePasswordRepository
import app.ui.viewmodel.LoginViewModel
import app.ui.viewmodel.ProfileViewModel
import app.ui.viewmodel.changePasswordTask
import app.ui.viewmodel.deleteAccountTask
import app.ui.viewmodel.logoutTask
import app.ui.viewmodel.updateProfileTask
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.str

/** Log in, profile, log out, delete account, session expiry, change password, settings. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    init { Backend.server }

    /**
     * The users array of app "101" is the live store data, so adding or removing here changes what
     * the server sees.
     */
    private val store = Backend.server.store
    private val users = store.app("101")!!.getAsJsonArray("users")

    /** The Compose nodes on screen. */
    private fun nodes(v: View? = current?.window?.decorView): List<SemanticsNode> = when {
        // isShown also drops views whose ancestors are hidden, so screens left behind in the tree
        // are not read.
        v == null || !v.isShown -> emptyList()
        v is ViewRootForTest -> v.semanticsOwner.getAllSemanticsNodes(true)
        v is ViewGroup -> (0 until v.childCount).flatMap { nodes(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Joins the plain text of each part, so a node's text compares directly with a string.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
    private fun rows() = nodes().mapNotNull { it.text() }
    /**
     * Throws when no node on screen carries the text, which fails the test at the missing row.
     */
    private fun tap(text: String) = nodes().first { it.text() == text }.config[SemanticsActions.OnClick].action!!()
    /**
     * Fills the editable fields in screen order; zip stops at the shorter list, so three values
     * fill the first three fields and an empty value clears a field.
     */
    private fun type(vararg values: String) = nodes().filter { SemanticsProperties.EditableText in it.config }
        .zip(values) { node, value -> node.config[SemanticsActions.SetText].action!!(AnnotatedString(value)) }

    /** From the start to the profile tab. */
    private fun profile(): HomeActivity {
        launch(MainActivity::class.java)
        var next: Intent? = null
        settle { next = nextStarted(); next != null }
        return launch(HomeActivity::class.java, next).also {
            click("Profile")
            // A "Login" row on the profile means the guest profile has loaded.
            settle { "Login" in rows() }
        }
    }

    private fun submit(email: String, password: String) {
        // The login form uses classic EditText views, unlike the Compose profile rows that lead to
        // it.
        settle { "Login" in texts() }
        current!!.findViewById<EditText>(R.id.email).setText(email)
        current!!.findViewById<EditText>(R.id.password).setText(password)
        click("Login")
    }

    /**
     * Taps the profile's Login row, submits the form and, given a name, waits until the profile
     * shows that user.
     */
    private fun logIn(email: String, password: String, name: String? = null) {
        tap("Login")
        submit(email, password)
        if (name != null) settle { name in rows() }
    }

    private fun confirm(message: String) {
        // Waits for the dialog to show, checks its message, then presses the positive button.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, sheet.findViewById<android.widget.TextView>(android.R.id.message).text)
        sheet.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Fails when no login data is stored, that is when logged out.
     */
    private fun token() = APIData.instance.getLoginData(current!!)!!.access_token!!
    /**
     * The isLoggedIn flag in this preference file is what the app keeps as its login state.
     */
    private fun loggedIn() = current!!.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)

    /** A user of this test only (no other test relies on it); removed afterwards. */
    private fun <T> withTempUser(block: (JsonObject) -> T): T {
        // A user shaped like the store's own entries, with empty bookmark and viewed lists.
        val user = JsonObject().apply {
            addProperty("id", 90); addProperty("email", "tina@k9cineblog.example"); addProperty("password", "Tina#2024")
            addProperty("firstName", "Tina"); addProperty("lastName", "Temp"); addProperty("registerType", 0)
            add("bookmarks", JsonArray()); add("viewed", JsonArray())
        }
        // Every change to the store in this class takes the store's lock.
        synchronized(store) { users.add(user) }
        try {
            return block(user)
        } finally {
            // Runs even if the block failed; after an account deletion the user is already gone
            // and nothing is removed.
            synchronized(store) { users.remove(user) }
        }
    }

    @Test
    fun logInFromTheProfileShowsTheServerMessageOnceThenTheUser() {
        val home = profile()
        logIn(READER, "Wrong#2024")
        // The wrong password gets the server's message as a toast, and the count of one shows it
        // appeared only once.
        settle { ShadowToast.shownToastCount() > 0 }
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        val login = home.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()
        // After the failure the progress bar is hidden again, so the form can be resubmitted.
        assertEquals(View.GONE, login.getBinding().progressBar.visibility)
        home.findViewById<EditText>(R.id.password).setText(READER_PASSWORD)
        click("Login")
        settle { "Rita Reader" in rows() }
        assertTrue(loggedIn())
        // The shared view model also records the completed login, not only the profile text.
        assertEquals(true, login.getSharedViewModel().loginCompleted.value)
    }

    @Test
    fun loginFirstOpensHomeAfterTheLogin() {
        val settings = store.app("101")!!.getAsJsonObject("settings").getAsJsonObject("general1").getAsJsonObject("login_settings")
        // The setting is read by the start, so it is reset right after submitting, before waiting
        // for the outcome.
        synchronized(store) { settings.addProperty("is_login_first_screen", 1) }
        try {
            launch(MainActivity::class.java)
            submit(READER, READER_PASSWORD)
        } finally {
            synchronized(store) { settings.addProperty("is_login_first_screen", 0) }
        }
        var next: Intent? = null
        settle { next = nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // After logging in, MainActivity starts HomeActivity and finishes itself.
        assertTrue(loggedIn() && current!!.isFinishing)
    }

    @Test
    fun profileShowsTheGuestOrTheUserWithShortcutsThatOpenTheirScreens() {
        profile()
        assertTrue(texts().containsAll(listOf("Profile", "Version 1.6.1")))
        assertEquals(setOf("Guest", "Login", "Settings", "Chat with us"), rows().toSet())
        // Sam has a social account, so the rows below include no Change password.
        logIn("sam.social@k9cineblog.example", "Social#2024", "Sam Social")
        // A social account has no password to change.
        assertEquals(setOf("Sam Social", "sam.social@k9cineblog.example", "Settings", "Chat with us", "Bookmarks",
            "Logout", "Delete account"), rows().toSet())
        // Each shortcut replaces the profile, and Back brings it back.
        for (row in listOf("Bookmarks", "Chat with us")) {
            tap(row)
            settle { row in texts() && "Version 1.6.1" !in texts() }
            click("Back")
            settle { "Version 1.6.1" in texts() }
        }
    }

    @Test
    fun logOutAndDeleteAccountAskFirstAndLeaveAGuest() = withTempUser { tina ->
        profile()
        logIn(READER, READER_PASSWORD, "Rita Reader")
        // Kept to check below that the server revoked it on logout.
        val token = token()
        tap("Logout")
        confirm("Do you want to logout?")
        settle { "Guest" in rows() }
        assertFalse(loggedIn())
        assertEquals(null, APIData.instance.getLoginData(current!!))
        // A revoked token makes userFor throw an HttpError with code 401; a call that succeeds
        // gives null and the assertion fails.
        assertEquals(401, runCatching { store.userFor(store.app("101")!!, token) }.exceptionOrNull()?.let { (it as stubserver.HttpError).code })
        logIn(tina.str("email"), tina.str("password"), "Tina Temp")
        tap("Delete account")
        confirm("Do you want to delete your account? This cannot be undone.")
        settle { "Guest" in rows() }
        assertFalse(loggedIn())
        // Deletion removed the user from the store's array.
        assertFalse(tina in users)
    }

    @Test
    fun aRefusedTokenOnLogoutOrTheBookmarksEndsTheSessionOnceOnly() {
        profile()
        logIn(READER, READER_PASSWORD, "Rita Reader")
        // The server revokes the token while the app still holds it; logout must still end the
        // local session.
        store.logout(token())
        tap("Logout")
        confirm("Do you want to logout?")
        settle { "Guest" in rows() }
        assertFalse(loggedIn())
        logIn(READER, READER_PASSWORD, "Rita Reader")
        // Switching tabs and back must keep this new session: the earlier refusal ends only the
        // session it hit.
        click("Posts")
        settle { "Version 1.6.1" !in texts() }
        click("Profile")
        settle { "Rita Reader" in rows() }
        assertTrue(loggedIn())

        // Revoked again; the bookmarks request is refused, shows the retry text and logs the user
        // out.
        store.logout(token())
        tap("Bookmarks")
        settle { "Could not load posts. Tap to retry" in texts() }
        assertFalse(loggedIn())
        click("Back")
        settle { "Guest" in rows() && "Rita Reader" !in rows() }
    }

    @Test
    fun changePasswordIsCheckedByTheServerAndARefusedTokenEndsTheSession() = withTempUser { tina ->
        profile()
        logIn(tina.str("email"), "Tina#2024", "Tina Temp")
        tap("Change password")
        settle { "Save" in rows() }
        // The three fields are old, new and repeated password; a wrong old password passes the
        // screen checks and is refused by the server.
        type("Wrong#2024", "Fresh#2024", "Fresh#2024")
        tap("Save")
        settle { ShadowToast.shownToastCount() > 0 }
        assertEquals("The old password is incorrect.", ShadowToast.getTextOfLatestToast())
        type("Tina#2024", "Fresh#2024", "Fresh#2024")
        tap("Save")
        // A successful change returns to the profile, and the store holds the new password.
        settle { "Version 1.6.1" in texts() }
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals("Fresh#2024", tina.str("password"))
        // With the token revoked, the next change is refused and the session ends.
        store.logout(token())
        tap("Change password")
        settle { "Save" in rows() }
        type("Fresh#2024", "Other#2024", "Other#2024")
        tap("Save")
        settle { "Guest" in rows() }
        assertFalse(loggedIn())
    }

    @Test
    fun passwordRulesAreCheckedOnTheScreenBeforeAnyRequest() {
        profile()
        logIn(READER, READER_PASSWORD, "Rita Reader")
        tap("Change password")
        settle { "Save" in rows() }
        // Each case breaks one rule, in the order the screen checks them: "Short#7" has 7
        // characters, below the minimum of 8, while "Fresh#20" has 8 and passes, so the missing
        // repeat is reported.
        val cases = listOf(
            listOf("", "Fresh#2024", "Fresh#2024") to "Enter your current password",
            listOf(READER_PASSWORD, "", "") to "Enter a new password",
            listOf(READER_PASSWORD, "Short#7", "Short#7") to "The password must have at least 8 characters",
            listOf(READER_PASSWORD, READER_PASSWORD, READER_PASSWORD) to "The new password must differ from the current one",
            listOf(READER_PASSWORD, "Fresh#20", "") to "Re-enter the new password",
            listOf(READER_PASSWORD, "Fresh#2024", "Fresh#2025") to "Passwords did not match"
        )
        for ((fields, message) in cases) {
            type(*fields.toTypedArray())
            tap("Save")
            settle { message in rows() }
        }
        // No toast appeared, so no server answer was shown for any case, and the screen is still
        // open.
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue("Save" in rows())
    }

    @Test
    fun settingsOpenFromTheProfileWithTitleAndBack() {
        profile()
        tap("Settings")
        settle { "Back" in texts() && "Version 1.6.1" !in texts() }
        // In view-tree order the settings screen shows Back once and Settings twice.
        assertEquals(listOf("Back", "Settings", "Settings"), texts().filter { it == "Back" || it == "Settings" })
        click("Back")
        settle { "Version 1.6.1" in texts() }
    }

    @Test
    fun eachAccountRequestSendsTheMasterAndTheUserTokenInTheirPlaces() = withTempUser { tina ->
        AppConstants.baseUrl = Backend.server.url
        val master = store.issueMasterToken(AppConstants.defaultClientId, AppConstants.defaultClientSecret)
        // One repository serves both view models, so login and profile requests go through the
        // same client.
        val repository = ChangePasswordRepository(ApiClientProvider.get())
        fun logIn(): String {
            val login = LoginViewModel(repository)
            login.login(master, hashMapOf("email" to tina.str("email"), "password" to tina.str("password")))
            settle { login.loginData.value != null }
            // The cast fails the test when the login did not succeed.
            return (login.loginData.value as ApiResult.Success).data.access_token!!
        }
        val vm = ProfileViewModel(repository)
        var user = logIn()
        // Run in sequence with the same tokens; logout revokes the user token, so a fresh login is
        // needed before deleting.
        runBlocking {
            vm.updateProfileTask(hashMapOf("first_name" to "Tess"), user, master)
            vm.changePasswordTask(hashMapOf("old_password" to "Tina#2024", "new_password" to "Fresh#2024"), user, master)
            vm.logoutTask(user, master) {}
        }
        assertEquals("Tess", (vm.profileUpdateData.value as ApiResult.Success).data.user!!.firstName)
        assertTrue(vm.passwordData.value is ApiResult.Success && vm.logoutData.value is ApiResult.Success)
        user = logIn()
        runBlocking { vm.deleteAccountTask(user, master) {} }
        assertTrue(vm.deleteAccountData.value is ApiResult.Success)
        // Deleting through the task removes the user from the store.
        assertFalse(tina in users)
    }

    companion object {
        /**
         * Credentials of a reader account that the stub store knows.
         */
        const val READER = "reader@k9cineblog.example"
        const val READER_PASSWORD = "Reader#2024"
    }
}
