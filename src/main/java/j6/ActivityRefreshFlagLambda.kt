/*
 * Marks the EmptyActivity as having acted, then calls its proceed method.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity

class ActivityRefreshFlagLambda(private val activity: EmptyActivity) : () -> Unit {
    override fun invoke() {
        activity.actionTaken = true
        activity.proceed()
    }
}
