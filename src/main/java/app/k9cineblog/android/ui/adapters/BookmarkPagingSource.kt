/*
 * Reuses the post source's paging, listener reports and offline-bookmark merging, and changes only
 * which endpoint answers.
 */
package app.k9cineblog.android.ui.adapters

import android.content.Context
import app.listeners.ViewModelListener
import app.repository.SplashRepository

/** The user's bookmarked posts, paged and reported like the posts list. */
class BookmarkPagingSource(
    repository: SplashRepository,
    filters: HashMap<String, String>,
    listener: ViewModelListener,
    context: Context,
    authHeader: String,
    searchQuery: String
) : PostPagingSource(repository, filters, listener, context, authHeader, searchQuery, null) {

    /**
     * The same query, with search, limit and skip, goes to getBookmarks with the user's header.
     */
    override suspend fun fetch(query: Map<String, String>) = repository.getBookmarks(authHeader, query)
}
