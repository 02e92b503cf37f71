/*
 * Pages the builder account's apps through a search-aware PagingSource and logs the account out.
 * Setting token invalidates the live source, and Pager then builds a new AppsSource that reads the
 * current token and remembers it, so each search starts again from the first page. Pages are
 * offsets of 20, sent as skip and limit. A 401 is passed to adminDataSource.
 */
package app.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import app.admin.AdminDataSource
import app.constants.AppConstants
import app.myapps.AmsItem
import app.network.ApiResult
import base.AppRepository
import base.BaseRepository.Companion.safeApiCall
import retrofit2.Response
import java.io.IOException

/** The builder account's apps ("my apps"), searched and paged, and its logout. */
class AdminViewModel(private val repository: AppRepository) : ViewModel() {

    /** The screen; told when the admin token is refused (401). */
    var adminDataSource: AdminDataSource? = null

    /** The search text; the list reloads when it changes. */
    var token = ""
        set(value) {
            field = value
            // This is null before the flow is first collected, and the first source then reads the
            // token anyway.
            source?.invalidate()
        }

    private var source: AppsSource? = null

    val pagingFlow = Pager(PagingConfig(pageSize = 20)) { AppsSource(token).also { source = it } }
        .flow.cachedIn(viewModelScope)

    val logoutResult = MutableLiveData<Response<Unit>>()

    suspend fun adminLogout() {
        val result = safeApiCall { repository.logout(AppConstants.adminToken) }
        // A failure leaves logoutResult unchanged.
        if (result is ApiResult.Success) logoutResult.value = result.data
    }

    private inner class AppsSource(private val search: String) : PagingSource<Int, AmsItem>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AmsItem> {
            val skip = params.key ?: 0
            val query = mapOf("skip" to skip.toString(), "limit" to "20", "search" to search)
            // Keys are skip offsets: null gives 0, a full page of 20 gives next key 20 and then
            // 40, and a page of fewer than 20 ends the list; there is never a previous key.
            return when (val result = safeApiCall { repository.getApps(AppConstants.adminToken, query) }) {
                is ApiResult.Success -> LoadResult.Page(result.data, null, if (result.data.size < 20) null else skip + 20)
                is ApiResult.Failure -> {
                    if (result.code == 401) adminDataSource?.onLogoutClick()
                    LoadResult.Error(IOException(result.errorMessage))
                }
            }
        }

        /**
         * A refresh always restarts at skip 0.
         */
        override fun getRefreshKey(state: PagingState<Int, AmsItem>): Int? = null
    }
}
