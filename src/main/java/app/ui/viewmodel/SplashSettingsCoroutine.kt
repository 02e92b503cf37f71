package app.ui.viewmodel

import base.BaseRepository.Companion.safeApiCall

/** Requests a master token at endpoint; TokenObserver stores it and goes on to the settings. */
suspend fun SplashViewModel.splashSettingsCoroutine(endpoint: String) {
    masterTokenData.value = safeApiCall { repository.getMasterToken(endpoint) }
}
