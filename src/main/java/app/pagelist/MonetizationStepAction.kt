/*
 * Runs after the monetization item at index: if it is the last one, the home fragment opens;
 * otherwise the item at index + 1 is shown. With three items, index 2 opens home.
 */
package app.pagelist

import app.k9cineblog.android.network.response.settingsResponse.AppMonetizationData
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse

class MonetizationStepAction(
    private val index: Int,
    private val settings: SettingsResponse,
    private val owner: SplashFragment,
    private val monetizationItems: List<AppMonetizationData>
) : () -> Unit {

    override fun invoke() {
        val next = index + 1
        if (index == monetizationItems.size - 1) {
            owner.openHomeFragment()
        } else {
            owner.showAdAt(next, monetizationItems, settings)
        }
    }
}
