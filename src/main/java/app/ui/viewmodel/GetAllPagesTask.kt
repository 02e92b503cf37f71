/*
 * Loads all pages with the master token into pagesListData, wrapped by safeApiCall.
 */
package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

suspend fun SplashViewModel.getAllPagesTask(masterToken: String) {
    pagesListData.value = safeApiCall { repository.getAllPages(masterToken) }
}
