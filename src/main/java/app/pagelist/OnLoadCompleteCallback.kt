/*
 * Ignores the success flag and always continues to the app-update check.
 */
package app.pagelist

class OnLoadCompleteCallback(
private val fragment: SplashFragment

) : (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        fragment.checkAppUpdate()
    }
}
