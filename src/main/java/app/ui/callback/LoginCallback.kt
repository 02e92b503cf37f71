package app.ui.callback

/**
 * Runs after the account was deleted and the stored session cleared.
 */
fun interface LoginCallback {
    operator fun invoke()
}
