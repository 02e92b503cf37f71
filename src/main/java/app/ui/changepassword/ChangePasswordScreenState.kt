/*
 * Plain holder that the fragment fills before the form is shown; every text defaults to empty.
 */
package app.ui.changepassword

/** Texts and limits of the change-password form, filled by ChangePasswordFragment. */
class ChangePasswordScreenState {
    /**
     * Must be set before save or the title bar is used.
     */
    lateinit var actions: ChangePasswordActions
    var title = ""
    var currentPasswordHint = ""
    var currentPasswordError = ""
    var newPasswordHint = ""
    var newPasswordError = ""
    var passwordLengthMessage = ""
    var sameAsOldPasswordError = ""
    var reenterPasswordHint = ""
    var reenterPasswordError = ""
    var passwordsDidNotMatch = ""
    var saveButtonText = ""
    var minPasswordLength = 8
}
