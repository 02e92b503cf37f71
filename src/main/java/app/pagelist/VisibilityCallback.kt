package app.pagelist

/** Told whether a view was shown. */
typealias VisibilityCallback = (Boolean) -> Unit
