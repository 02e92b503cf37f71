package app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import app.util.ReloadAction

/**
 * The app's confirmation sheet: a title, a message, a cancel and a confirm button. The caller sets
 * config and listener right after show(); they are read when the dialog is created.
 */
class BottomSheetDialog : DialogFragment() {

    var config: BottomSheetConfig? = null
    var listener: ReloadAction? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(config?.title)
            .setMessage(config?.message)
            .setNegativeButton(config?.cancelText) { _, _ -> listener?.cancel() }
            .setPositiveButton(config?.confirmText) { _, _ -> listener?.reload() }
            .create()
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }
}
