/*
 * Confirming closes the dialog, then finishAffinity ends this activity and those below it sharing
 * its affinity; cancelling does nothing.
 */
package j6

import app.k9cineblog.android.ui.activities.HomeActivity
import j7.AppDialog
import j7.AppDialogListener

class HomeDismissListener(private val dialog: AppDialog, private val activity: HomeActivity) :
    AppDialogListener {
    override fun onConfirm() {
        dialog.dismiss()
        activity.finishAffinity()
    }

    override fun onCancel() {
    }
}
