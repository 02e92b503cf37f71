package app.language

/** Display state shared by the screens. */
object RtlFlags {
    enum class ThemeMode { LIGHT, DARK }

    /** True while the UI language is written right to left. */
    var isRtl = false

    /** The status bar's height in pixels, set by the activity. */
    var statusHeight = 0f

    /** Bookmarks made offline are kept and sent when the network returns. */
    var offlineBookmarks = true
}
