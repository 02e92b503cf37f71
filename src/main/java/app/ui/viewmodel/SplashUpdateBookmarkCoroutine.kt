package app.ui.viewmodel

/** Keeps the bookmarks added and removed while offline in the local database. */
suspend fun SplashViewModel.splashUpdateBookmarkCoroutine(added: ArrayList<String>, deleted: ArrayList<String>) {
    repository.updateLocalBookmarks(added, deleted)
}
