/*
 * A DialogFragment shown as an AlertDialog pinned to the bottom of the screen. The host must call
 * setSortOptions before showing it; otherwise the list is empty. A tap passes the item's name and
 * id to listener, then dismisses the dialog. With showSelected the list uses single-choice items,
 * with the first isSelected item checked.
 */
package app.sort

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import app.k9cineblog.android.R

/**
 * Bottom sheet listing the sort options; a pick is passed to the listener and closes the sheet.
 * With showSelected the current choice is marked.
 */
class SortBottomSheet : DialogFragment() {
    var listener: SortListener? = null
    /**
     * Null until setSortOptions runs; onCreateDialog then treats it as an empty list.
     */
    private var options: SortOptions? = null
    private var showSelected = false

    fun setSortOptions(options: SortOptions, showSelected: Boolean) {
        this.options = options
        this.showSelected = showSelected
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = options?.items ?: emptyList()
        val names = items.map { it.name }.toTypedArray<CharSequence>()
        // which indexes items directly, since names were built from items in the same order.
        val pick = DialogInterface.OnClickListener { dialog, which ->
            listener?.onSortSelected(items[which].name, items[which].id)
            dialog.dismiss()
        }
        val builder = AlertDialog.Builder(requireContext()).setTitle(R.string.sort_by)
        // indexOfFirst gives -1 when no item is selected, and then no row is checked.
        if (showSelected) builder.setSingleChoiceItems(names, items.indexOfFirst { it.isSelected }, pick)
        else builder.setItems(names, pick)
        val dialog = builder.create()
        // Pinning the window to the bottom is what gives the plain AlertDialog its bottom-sheet
        // placement.
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }
}
