package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.k9cineblog.android.network.APIData

/**
 * Bookmark state shared (activityViewModels) by the screens of one activity: the toggles made
 * since the post list last refreshed and the saved bookmark ids.
 */
class PostListViewModel(application: Application) : AndroidViewModel(application) {

    /** Post id to new bookmark state, for each toggle since the list last refreshed. */
    val bookmarkChanges: MutableMap<String, Boolean> = HashMap()

    /** Emits when the saved bookmarks changed, so lists showing them reload. */
    val bookmarksUpdated = MutableLiveData<Unit>()

    /** The saved bookmark ids, as last loaded. */
    var bookmarkIds: List<String> = emptyList()

    /** Reads the saved ids; may run off the main thread. */
    fun loadBookmarkIds() {
        bookmarkIds = APIData.instance.getBookmarkIds(getApplication()).toList()
    }

    fun notifyBookmarksChanged() {
        bookmarksUpdated.value = Unit
    }
}
