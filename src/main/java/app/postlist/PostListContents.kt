package app.postlist

import androidx.compose.runtime.Composable

/** Contents for the posts list's empty-state view. */
object PostListContents {
    /** Shows nothing: clears what the empty-state view showed. */
    val clearedContent: @Composable () -> Unit = {}
}
