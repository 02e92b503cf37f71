package j7

/** The two answers of an AppDialog. */
interface AppDialogListener {
    fun onConfirm()
    fun onCancel()
}
