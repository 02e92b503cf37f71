package app.ui.viewmodel

import app.constants.AppConstants

/** The master token was refused (419): a new one is requested, which reloads the settings. */
suspend fun SplashViewModel.splashTokenCoroutine() {
    splashSettingsCoroutine(AppConstants.MASTER_TOKEN_ENDPOINT)
}
