/*
 * Marks the EmptyActivity as having acted, then closes it.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity

class ActivityFinishFlagLambda(private val activity: EmptyActivity) : () -> Unit {
    override fun invoke() {
        activity.actionTaken = true
        activity.finish()
    }
}
