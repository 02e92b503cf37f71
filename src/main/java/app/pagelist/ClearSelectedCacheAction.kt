package app.pagelist

import app.k9cineblog.android.network.APIData

/**
 * Callback that, on success, removes the given keys from the cache map and saves a copy of
 * what remains.
 */
class ClearSelectedCacheAction(
    val keysToRemove: ArrayList<String>,
    val cacheMap: HashMap<String, Boolean>,
    val hostFragment: SplashFragment
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        // On failure the map and cache are left untouched.
        if (success) {
            for (key in keysToRemove) {
                cacheMap.remove(key)
            }
            // Makes sure APIData.instance is set before saving.
            val apiData = APIData.instance ?: APIData()
            APIData.instance = apiData
            // A copy is saved, so later edits to cacheMap do not change it.
            apiData.saveViewedPosts(HashMap(cacheMap), hostFragment.requireContext())
        }
    }
}
