package app.listeners

import app.k9cineblog.android.network.models.ValueListFilter
import app.k9cineblog.android.network.response.GetAllPagesResponseList

/**
 * What the post paging sources report to the screen showing their list (SplashViewModel.setListener).
 */
interface ViewModelListener {
    /** Total number of posts matching the query; null when the answer has none. */
    fun setPostCount(count: Int?)

    /** Each loaded post, so the screen can open it later without a request. */
    fun cachePost(value: GetAllPagesResponseList)

    /** The filter catalogue (attributes and their values) sent with the first page. */
    fun applyFilter(value: ValueListFilter)

    /** The user token was refused (401): the stored login is no longer valid. */
    fun clearSession()

    /** A page of posts has arrived. */
    fun getPostResponse()
}
