/*
 * On each connectivity change, reloads bookmark ids and notifies bookmark observers only when
 * connected, then always forwards the flag to callback.
 */
package app.pagelist

class ConnectivityChangeHandler(
        private val fragment: PostBlogListFragment,
        private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override operator fun invoke(connected: Boolean) {
        if (connected) {
            fragment.getPostListViewModel().loadBookmarkIds()
            fragment.getPostListViewModel().notifyBookmarksChanged()
        }
        callback(connected)
    }
}
