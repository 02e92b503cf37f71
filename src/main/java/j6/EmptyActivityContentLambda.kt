package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import s0.j_2

class EmptyActivityContentLambda(private val activity: EmptyActivity, private val changed: Int) : (j_2, Int) -> Unit {
    override fun invoke(composer: j_2, _unused: Int) {
        // Incoming flags are ignored; content is redrawn with bit 0 of changed forced on.
        activity.content(composer, changed or 1)
    }
}
