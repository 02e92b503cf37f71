/*
 * Draws the profile screen as a scrolling column from a ProfileScreenState. Taps go to
 * state.listener. ProfileContent keeps its own Compose copy of the login flag, because the state
 * object's fields are plain vars that Compose does not observe. Logout and delete pass the toGuest
 * callback to the fragment, which switches both the copy and the state to guest.
 */
package app.ui.callback

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.appmysite.baselibrary.profile.AMSProfileView

/**
 * The profile rows: a guest header with the login button, or the user's name and email, then the
 * shortcuts. Logout and delete switch the content to the guest state once they succeed.
 */
@Composable
fun ProfileContent(profileView: AMSProfileView, state: ProfileScreenState) {
    // Keyed on state, so a new state object starts from its own isLoggedIn, while toGuest's change
    // to this copy triggers recomposition.
    var loggedIn by remember(state) { mutableStateOf(state.isLoggedIn) }
    val actions = state.listener
    // Writes both flags: state.isLoggedIn for later readers of the state object, and the local
    // copy to redraw now.
    val toGuest = { state.isLoggedIn = false; loggedIn = false }

    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = if (state.isTablet) 64.dp else 16.dp, vertical = 16.dp)
    ) {
        if (loggedIn) {
            BasicText(state.fullName)
            BasicText(state.email)
        } else {
            BasicText(state.guestName)
            if (state.showLogin) ProfileRow(state.loginLabel) { actions.openLoginScreen() }
        }
        ProfileRow(state.settingsLabel) { actions.openPostDetail() }
        ProfileRow(state.chatLabel) { actions.openChat() }
        // Bookmarks and change password show only for a logged-in user whose flag is also set.
        if (loggedIn && state.showBookmarks) ProfileRow(state.bookmarkLabel) { actions.openBookmarks() }
        if (loggedIn && state.isEmailAccount) ProfileRow(state.changePasswordLabel) { actions.openChangePassword() }
        if (loggedIn) {
            // Each callback only switches to guest; the fragment calls it after the request
            // succeeds.
            ProfileRow(state.logoutLabel) { actions.showLogoutConfirm(ProfileCallback(toGuest)) }
            ProfileRow(state.deleteAccountLabel) { actions.showDeleteConfirm(LoginCallback(toGuest)) }
        }
    }
}

@Composable
private fun ProfileRow(label: String, onClick: () -> Unit) {
    // The clickable modifier comes before the padding, so the padded area also responds to taps.
    BasicText(label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp))
}
