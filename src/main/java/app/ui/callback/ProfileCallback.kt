package app.ui.callback

/**
 * Runs after logout succeeded and the stored session was cleared.
 */
fun interface ProfileCallback {
    operator fun invoke()
}
