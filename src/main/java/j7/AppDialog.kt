package j7

import android.app.AlertDialog
import android.content.Context

/** A yes/no question; either answer closes it and is told to the listener. */
class AppDialog(context: Context, title: String, message: String, yes: String, no: String) {
    var listener: AppDialogListener? = null

    private val dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(yes) { _, _ -> listener?.onConfirm() }
        .setNegativeButton(no) { _, _ -> listener?.onCancel() }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
