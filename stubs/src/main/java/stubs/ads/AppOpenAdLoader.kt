// Stand-in for an app-open ad network. It has no ads to give: every load reports "no fill"
// (loaded = false) on the main thread, after the caller has returned.
package stubs.ads

import android.os.Handler
import android.os.Looper
import android.util.Log

object AppOpenAdLoader {
    fun load(adUnitId: String, onResult: (loaded: Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            Log.d("AppOpenAdLoader", "No fill for $adUnitId")
            onResult(false)
        }
    }
}
