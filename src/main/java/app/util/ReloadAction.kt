package app.util

/**
 * Confirm and cancel of a confirmation sheet (app.ui.dialog.BottomSheetDialog).
 */
interface ReloadAction {
    fun reload()
    fun cancel()
}
