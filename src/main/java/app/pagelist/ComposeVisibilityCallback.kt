/*
 * Wraps base: if the fragment's activity is a MainActivity and the fragment is added, it sets
 * shownBox, empties and hides composeView and hides allAps, then passes the same value to base.
 */
package app.pagelist

import android.view.View
import app.k9cineblog.android.MainActivity
import kotlin.jvm.internal.Ref

class ComposeVisibilityCallback(
    val fragment: SplashFragment,
    val shownBox: Ref.BooleanRef,
    val base: VisibilityCallback
) : (Boolean) -> Unit {
    override fun invoke(shown: Boolean) {
        fragment.run {
            // requireActivity throws when no activity is attached, before isAdded is ever read.
            if (requireActivity() is MainActivity && isAdded) {
                shownBox.element = true
                if (activity is MainActivity) {
                    (activity as MainActivity).composeView.removeAllViews()
                    (activity as MainActivity).composeView.visibility = View.GONE
                    (activity as MainActivity).allAps.visibility = View.GONE
                }
            }
        }
        base(shown)
    }
}
