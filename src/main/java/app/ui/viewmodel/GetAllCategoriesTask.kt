/*
 * Loads all categories with the master token and stores the wrapped result in categoriesData.
 */
package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

suspend fun SplashViewModel.getAllCategoriesTask(masterToken: String) {
    categoriesData.value = safeApiCall { repository.getAllCategories(masterToken) }
}
