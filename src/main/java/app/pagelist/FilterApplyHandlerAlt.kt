/*
 * Invoked with true, it deletes the given keys from the shared map, creates APIData.instance if it
 * is null and stores a copy of what remains as offline bookmarks; invoked with false, it changes
 * nothing.
 */
package app.pagelist

import app.k9cineblog.android.network.APIData
import java.util.ArrayList
import java.util.HashMap

private class FilterApplyHandlerAlt(
    private val keysToRemove: ArrayList<String>,
    private val map: HashMap<String, Boolean>,
    private val fragment: PageDetailFragment
) : (Boolean) -> Unit {

    override fun invoke(selected: Boolean) {
        if (selected) {
            for (s in keysToRemove) {
                map.remove(s)
            }
            if (APIData.instance == null)
                APIData.instance = APIData()
            APIData.instance.let {
                val finalProductFilee = HashMap(map)
                APIData.instance.saveOfflineBookmarks(finalProductFilee, fragment.requireContext())
            }
        }
    }
}
