package common

import android.app.Activity
import stubs.ads.AppOpenAdLoader

/** The app's ads, through the ad network (the stubs.ads stand-in, which never fills). */
class AdHelper(activity: Activity? = null) {
    private var adLoaded = false

    /** True while a loaded app-open ad waits to be shown. */
    val isAdEnabled get() = adLoaded

    /** Loads the app-open ad of adUnitId; onLoaded runs whether or not one was filled. */
    fun appOpenAds(activity: Activity, adUnitId: String, onLoaded: () -> Unit) {
        AppOpenAdLoader.load(adUnitId) { loaded ->
            adLoaded = loaded
            onLoaded()
        }
    }

    /** Uses up the slot (the stand-in network has no ad to put on screen) and runs onDone. */
    fun showAppOpenAd(activity: Activity, onDone: () -> Unit) {
        adLoaded = false
        onDone()
    }
}
