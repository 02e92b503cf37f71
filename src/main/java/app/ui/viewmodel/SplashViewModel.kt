package app.ui.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import app.util.Prefs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn

import app.k9cineblog.android.network.response.Categories
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.network.response.InitApiResponse
import app.k9cineblog.android.network.response.MasterTokenResponse
import app.k9cineblog.android.network.response.Tags
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import app.k9cineblog.android.ui.adapters.BookmarkPagingSource
import app.k9cineblog.android.ui.adapters.PostPagingSource
import app.k9cineblog.android.ui.adapters.TagspagingSource
import app.listeners.ViewModelListener
import app.models.SearchConfig
import app.network.ApiResult
import app.constants.AppConstants
import app.k9cineblog.android.network.APIData
import app.repository.SplashRepository
import base.BaseRepository.Companion.safeApiCall

import kotlinx.coroutines.launch

class SplashViewModel(
    val repository: SplashRepository
) : ViewModel() {

    val masterTokenData = MutableLiveData<ApiResult<MasterTokenResponse>>()
    val settingsData = MutableLiveData<ApiResult<SettingsResponse>>()
    val initData = MutableLiveData<ApiResult<InitApiResponse>>()
    val pagesData = MutableLiveData<ApiResult<GetAllPagesResponseList>>()
    val pagesListData = MutableLiveData<ApiResult<List<GetAllPagesResponseList>>>()
    val pageData = MutableLiveData<ApiResult<GetAllPagesResponseList>>()
    val categoriesData = MutableLiveData<ApiResult<List<Categories>>>()
    val tagsData = MutableLiveData<ApiResult<List<Tags>>>()
    val tagsSearchData = MutableLiveData<ApiResult<List<Tags>>>()

    var filters: HashMap<String, String> = hashMapOf()

    private var viewModelListener: ViewModelListener? = null
    @SuppressLint("StaticFieldLeak")
    var context: Context? = null

    var authHeader = ""
    var searchQuery = ""
    var config: SearchConfig? = null

    private var deletedPostIds = arrayListOf<String>()

    /** Set by the posts screen ("posts"). */
    var postType = ""

    /** The source the posts (or bookmarks) flow reads now; updateQueryParams invalidates it. */
    private var postSource: PostPagingSource? = null

    /**
     * The factory reads filters, authHeader, searchQuery and config each time a source is
     * created, so changes apply only after the paging data refreshes. setListener and context must
     * be set before first collection, or the !! throws.
     */
    val flow = Pager(
        // Configure how data is loaded by passing additional properties to PagingConfig, such as prefetchDistance.
        PagingConfig( pageSize = 2, ),
        pagingSourceFactory = { PostPagingSource(repository, filters, viewModelListener!!, context!!, authHeader, searchQuery, config).also { postSource = it } }
    ).flow.cachedIn(viewModelScope)

    val bookmarkFlow = Pager(
        PagingConfig(pageSize = 2),
        pagingSourceFactory = { BookmarkPagingSource(repository, filters, viewModelListener!!, context!!, authHeader, searchQuery).also { postSource = it } }
    ).flow.cachedIn(viewModelScope)

    /**
     * Same preconditions as flow; this source reads filters but none of the other search fields.
     */
    val tagsflow = Pager(
        PagingConfig(pageSize = 2),
        pagingSourceFactory = { TagspagingSource(repository, filters, viewModelListener!!, context!!, ) }
    ).flow.cachedIn(viewModelScope)

    private var isLoading = false
    var isInitialized = false


    fun getMasterToken(masterToken: String) {
        viewModelScope.launch { splashSettingsCoroutine(masterToken) }
    }

    fun loadInitData() {
        viewModelScope.launch { splashTokenCoroutine() }
    }

    fun addBookmark(token: String, postSlug: String, postDetails: HashMap<String, Any>, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            // A call made while another add is in flight gets false at once with no request; the
            // flag clears after the callback runs.
            if (isLoading) { callback.invoke(false); return@launch }
            isLoading = true
            val result = safeApiCall { repository.addBookmark(token, postSlug, postDetails) }
            when (result) {
                is ApiResult.Success -> { callback.invoke(true) }
                is ApiResult.Failure -> { callback.invoke(false) }
            }
            isLoading = false
        }
    }

    fun removeBookmark(token: String, postSlug: String, postDetails: HashMap<String, Any>, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            splashRemoveBookmarkCoroutine(token, postSlug, postDetails, callback)
        }
    }

    fun setListener(listener: ViewModelListener) {
        viewModelListener = listener
    }

    fun saveOrder(addedPostIds: ArrayList<String>, deletedPostIds: ArrayList<String>) {
        viewModelScope.launch {
            splashUpdateBookmarkCoroutine(addedPostIds, deletedPostIds)
        }
    }

    /**
     * Asks the discovery server for the API base URL and stores it, then starts the first-run
     * chain; a failed lookup goes on with the URL in use.
     */
    fun fetchBaseUrl() {
        viewModelScope.launch {
            val result = safeApiCall { repository.fetchBaseUrl() }
            if (result is ApiResult.Success && !result.data.base_url.isNullOrEmpty()) {
                AppConstants.baseUrl = result.data.base_url
                APIData.instance.saveBaseUrl(context!!, AppConstants.baseUrl)
            }
            fetchSettings(AppConstants.baseUrl)
        }
    }

    /** First run (no stored settings): a master token, then the settings (TokenObserver, loadWithMasterToken). */
    fun fetchSettings(baseUrl: String) {
        getMasterToken(AppConstants.MASTER_TOKEN_ENDPOINT)
    }

    /** Stored settings: init with the stored master token tells whether they are still current. */
    fun refreshSettings(baseUrl: String) {
        AppConstants.masterToken = APIData.pagesKey(context!!)
        viewModelScope.launch {
            initData.value = safeApiCall { repository.getInitData(AppConstants.masterToken) }
        }
    }

    /**
     * Fetches the settings with a new master token. When they arrive after an init answer, its
     * init_updated_at is stored as "init_timestamp", so the next start can reuse them.
     */
    fun loadWithMasterToken(masterToken: String) {
        viewModelScope.launch {
            val result = safeApiCall { repository.getSettings(masterToken) }
            val init = initData.value
            if (result is ApiResult.Success && init is ApiResult.Success) {
                Prefs.putString(context!!, init.data.init_updated_at ?: "0", "init_timestamp")
            }
            settingsData.value = result
        }
    }

    fun sendViewedPosts(token: String, baseUrl: String, body: HashMap<String, Any>, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            callback(safeApiCall { repository.sendViewedPosts(token, baseUrl, body) } is ApiResult.Success)
        }
    }

    fun sendUnviewedPosts(token: String, baseUrl: String, body: HashMap<String, Any>, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            callback(safeApiCall { repository.sendUnviewedPosts(token, baseUrl, body) } is ApiResult.Success)
        }
    }

    /** New query parameters (sorting, search, limit, skip, filter[...]); the posts list reloads with them. */
    fun updateQueryParams(params: HashMap<String, String>) {
        filters = params
        postSource?.invalidate()
    }

}
