/*
 * Calls the EmptyActivity's proceed method without setting its actionTaken flag.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity

class EmptyActivityRefreshLambda(private val activity: EmptyActivity) : () -> Unit {
    override fun invoke() {
        activity.proceed()
    }
}
