package app.ui.viewmodel

import app.network.ApiResult
import base.BaseRepository.Companion.safeApiCall

/** postSlug is the bookmark endpoint; callback gets whether the server removed the bookmarks. */
suspend fun SplashViewModel.splashRemoveBookmarkCoroutine(
    token: String,
    postSlug: String,
    postDetails: HashMap<String, Any>,
    callback: (Boolean) -> Unit
) {
    callback(safeApiCall { repository.removeBookmark(token, postSlug, postDetails) } is ApiResult.Success)
}
