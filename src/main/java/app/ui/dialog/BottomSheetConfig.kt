package app.ui.dialog

/** Texts of a confirmation sheet. */
class BottomSheetConfig {
    var title: String = ""
    var message: String = ""
    var cancelText: String = ""
    var confirmText: String = ""
}
