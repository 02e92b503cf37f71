/*
 * Recomposes the activity's content with the stored changed flags, lowest bit set; the Int passed
 * in is ignored.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import androidx.compose.runtime.Composer

class EmptyActivityContentLambda(private val activity: EmptyActivity, private val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, _unused: Int) {
        activity.content(composer, changed or 1)
    }
}
