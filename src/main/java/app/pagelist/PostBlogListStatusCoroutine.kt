/*
 * Writes a snapshot of states to offline bookmark storage, then reloads the saved bookmark ids,
 * removes all entries found in removedIds and stores what is left. For example, stored ids a, b, c
 * with removedIds b leave a and c. requireContext throws if the fragment is detached.
 */
package app.pagelist

import app.k9cineblog.android.network.APIData
import java.util.ArrayList
import java.util.HashMap

class PostBlogListStatusCoroutine(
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
