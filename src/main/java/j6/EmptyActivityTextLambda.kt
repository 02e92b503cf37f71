package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import s0.j_2

class EmptyActivityTextLambda(private val activity: EmptyActivity, private val changed: Int) : (j_2, Int) -> Unit {
    override fun invoke(composer: j_2, _unused: Int) {
        // Incoming flags are ignored; textContent runs with bit 0 of changed set.
        activity.textContent(composer, changed or 1)
    }
}
