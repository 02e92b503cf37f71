/*
 * Shows HomeActivity navigation, then removes the host fragment; any other activity makes the cast
 * throw.
 */
package app.pagelist

import app.k9cineblog.android.ui.activities.HomeActivity

class HomeNavigationAction(
        private val host: PageDetailFragment2
) : () -> Unit {
    override operator fun invoke() {
        (host.requireActivity() as HomeActivity).showNavigation()
        host.removeFragment(host)
    }
}
