/*
 * Searches tags with the master token and the given filters, then stores the wrapped result in
 * tagsSearchData.
 */
package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

suspend fun SplashViewModel.getAllTagsSearchTask(masterToken: String, requestFilters: Map<String, String>) {
    tagsSearchData.value =  safeApiCall { repository.getAllTagsSearch(masterToken, requestFilters) }
}
