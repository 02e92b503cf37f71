package app.k9cineblog.android.ui.adapters

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.k9cineblog.android.network.response.PostListResponse
import app.k9cineblog.android.network.APIData
import app.listeners.ViewModelListener
import app.models.SearchConfig
import app.network.ApiResult
import app.postlist.PostItem
import app.repository.SplashRepository
import base.BaseRepository.Companion.safeApiCall
import java.io.IOException

/**
 * The posts matching filters (sorting, search, filter[...]), paged by skip and limit (20 unless
 * filters say otherwise). authHeader is the user's "<token_type> <access_token>", blank for a
 * guest; with it the server marks each post bookmarked or not. A bookmark changed offline and not
 * yet sent (APIData offline bookmarks) shows as changed.
 */
open class PostPagingSource(
    val repository: SplashRepository,
    private val filters: HashMap<String, String>,
    private val listener: ViewModelListener,
    private val context: Context,
    val authHeader: String,
    private val searchQuery: String,
    config: SearchConfig?
) : PagingSource<Int, PostItem>() {

    protected open suspend fun fetch(query: Map<String, String>): PostListResponse = repository.getPosts(authHeader, query)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PostItem> {
        val skip = params.key ?: 0
        val query = HashMap(filters)
        if (searchQuery.isNotEmpty()) query["search"] = searchQuery
        val limit = query.getOrPut("limit") { "20" }.toInt()
        query["skip"] = skip.toString()
        return when (val result = safeApiCall { fetch(query) }) {
            is ApiResult.Success -> {
                val posts = result.data.data.orEmpty()
                listener.getPostResponse()
                listener.setPostCount(result.data.total)
                if (skip == 0) result.data.filter?.let { listener.applyFilter(it) }
                posts.forEach { listener.cachePost(it) }
                val offline = APIData.instance.getOfflineBookmarks(context)
                LoadResult.Page(
                    posts.map { PostItem(it.id, it.title, it.image, it.author, it.date, offline[it.id] ?: (it.bookmarked == true)) },
                    prevKey = null,
                    nextKey = if (posts.size < limit) null else skip + limit
                )
            }
            is ApiResult.Failure -> {
                if (result.code == 401) listener.clearSession()
                LoadResult.Error(IOException(result.errorMessage))
            }
        }
    }

    override fun getRefreshKey(state: PagingState<Int, PostItem>): Int? = null
}
