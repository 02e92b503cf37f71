/*
 * Renders the change-password form with Compose and checks it on save. The three field texts and
 * the current message live in remembered state inside the composable, while
 * ChangePasswordScreenState supplies the hints, messages, button text and minimum length, and its
 * actions receive the save. A tap on the save text runs the checks in a fixed order and keeps the
 * first failing message. It calls onSavePassword only when every check passes.
 */
package app.ui.changepassword

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.appmysite.baselibrary.changePassword.AMSChangePasswordView

/**
 * The change-password form. Save checks the fields in order and shows the first failing message;
 * only a form that passes every check reaches state.actions.onSavePassword.
 */
@Composable
fun ChangePasswordContent(view: AMSChangePasswordView, state: ChangePasswordScreenState) {
    // Each field text starts empty and survives recomposition only while the form stays in the
    // composition.
    var current by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var reenter by remember { mutableStateOf("") }
    // An empty error means no message row is shown and, after a tap, that every check passed.
    var error by remember { mutableStateOf("") }

    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        PasswordField(state.currentPasswordHint, current) { current = it }
        PasswordField(state.newPasswordHint, newPassword) { newPassword = it }
        PasswordField(state.reenterPasswordHint, reenter) { reenter = it }
        if (error.isNotEmpty()) BasicText(error, style = TextStyle(color = Color.Red))
        BasicText(state.saveButtonText, Modifier.padding(top = 16.dp).clickable {
            // The first match wins. With the current password filled, a 5-character new one and a
            // minimum of 8, the length message shows even if the re-entry is empty; an 8-character
            // new password equal to the current one gets sameAsOldPasswordError.
            error = when {
                current.isEmpty() -> state.currentPasswordError
                newPassword.isEmpty() -> state.newPasswordError
                newPassword.length < state.minPasswordLength -> state.passwordLengthMessage
                newPassword == current -> state.sameAsOldPasswordError
                reenter.isEmpty() -> state.reenterPasswordError
                reenter != newPassword -> state.passwordsDidNotMatch
                else -> ""
            }
            if (error.isEmpty()) state.actions.onSavePassword(current, newPassword, reenter)
        })
    }
}

/**
 * A hint sits above a single-line field whose text PasswordVisualTransformation masks.
 */
@Composable
private fun PasswordField(hint: String, value: String, onChange: (String) -> Unit) {
    BasicText(hint, Modifier.padding(top = 8.dp))
    BasicTextField(
        value, onChange, Modifier.fillMaxWidth().border(1.dp, Color.Gray).padding(8.dp),
        singleLine = true, visualTransformation = PasswordVisualTransformation()
    )
}
