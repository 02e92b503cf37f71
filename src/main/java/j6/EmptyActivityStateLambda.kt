/*
 * Recomposes the activity's stateContent with the stored changed flags, lowest bit set; the Int
 * passed in is ignored.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import androidx.compose.runtime.Composer

class EmptyActivityStateLambda(private val activity: EmptyActivity, private val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, _unused: Int) {
        activity.stateContent(composer, changed or 1)
    }
}
