/*
 * Saves a copy of states as offline bookmarks, then loads the stored bookmark ids, removes every
 * id listed in removedIds and writes the remainder back. Because states is copied, later changes
 * to that map do not reach the saved one. Each step needs the fragment attached for
 * requireContext.
 */
package app.pagelist

import app.k9cineblog.android.network.APIData
import java.util.ArrayList
import java.util.HashMap

class PostBlogListRetryCoroutine(
    private val states: HashMap<String, Boolean?>,
    private val fragment: PostBlogListFragment,
    private val removedIds: ArrayList<String>
) {
    suspend operator fun invoke() {
        if (APIData.instance == null) {
            APIData.instance = APIData()
        }
        APIData.instance!!.saveOfflineBookmarks(HashMap<String, Boolean?>(this.states), fragment.requireContext())
        if (APIData.instance == null) {
            APIData.instance = APIData()
        }
        val loadedIds = APIData.instance!!.getBookmarkIds(fragment.requireContext())
        loadedIds.removeAll(removedIds)
        if (APIData.instance == null) {
            APIData.instance = APIData()
        }
        APIData.instance!!.saveBookmarkIds(fragment.requireContext(), loadedIds)
    }
}
