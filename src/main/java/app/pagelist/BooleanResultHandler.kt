/*
 * Wraps a success callback: on success it signals bookmark changes and reloads bookmark ids before
 * always forwarding the result.
 */
package app.pagelist

class BooleanResultHandler(
    private val fragment: BookmarkFragment,
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            fragment.getBookmarkViewModel().bookmarksUpdated.value = Unit
            fragment.getBookmarkViewModel().loadBookmarkIds()
        }
        callback(success)
    }
}
