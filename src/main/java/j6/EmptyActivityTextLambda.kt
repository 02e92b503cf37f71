/*
 * Recomposes the activity's textContent with the stored changed flags, lowest bit set; the Int
 * passed in is ignored.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import androidx.compose.runtime.Composer

class EmptyActivityTextLambda(private val activity: EmptyActivity, private val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, _unused: Int) {
        activity.textContent(composer, changed or 1)
    }
}
