/*
 * Feeds a Paging list of tags, one request per page. Each request sends the master token and a
 * copy of filters with skip and limit added, so filters itself is never changed.
 */
package app.k9cineblog.android.ui.adapters

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.constants.AppConstants
import app.k9cineblog.android.network.response.Tags
import app.listeners.ViewModelListener
import app.network.ApiResult
import app.repository.SplashRepository
import base.BaseRepository.Companion.safeApiCall
import java.io.IOException

/** The tags whose name contains filters["search"], paged by skip and limit (20). */
class TagspagingSource(
    private val repository: SplashRepository,
    private val filters: HashMap<String, String>,
    listener: ViewModelListener,
    context: Context
) : PagingSource<Int, Tags>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Tags> {
        val skip = params.key ?: 0
        val query = HashMap(filters)
        // For example, with limit 20 and skip 40, a full page of 20 gives nextKey 60, while a page
        // of 13 gives null and ends paging.
        val limit = query.getOrPut("limit") { "20" }.toInt()
        query["skip"] = skip.toString()
        // The listener and context are never used here, and a failure of any kind becomes an error
        // page.
        return when (val result = safeApiCall { repository.getAllTagsSearch(AppConstants.masterToken, query) }) {
            is ApiResult.Success -> LoadResult.Page(result.data, null, if (result.data.size < limit) null else skip + limit)
            is ApiResult.Failure -> LoadResult.Error(IOException(result.errorMessage))
        }
    }

    /**
     * No refresh key, so a refresh starts again from skip 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Tags>): Int? = null
}
