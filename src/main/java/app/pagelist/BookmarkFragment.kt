/*
 * Shows the logged-in user's bookmarks in a paged post list and keeps that list in step with
 * bookmark changes. Setup wires the title bar and list to this fragment as listener, runs
 * SetBookmarkAuthTokenJob, then feeds every page set from viewModel.bookmarkFlow into the list. A
 * bookmark toggle goes to the SplashViewModel's add or remove request, and BooleanResultHandler
 * reports the outcome to the list's callback. The activity-wide PostListViewModel's
 * bookmarksUpdated event reloads the list, and the activity-wide ChangePasswordViewModel carries
 * the logout signal from clearSession.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.Prefs
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import api.ApiClientProvider
import app.constants.AppConstants
import app.k9cineblog.android.R
import app.k9cineblog.android.databinding.FragmentBookmarkBinding
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.models.ValueListFilter
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.listeners.ViewModelListener
import app.postlist.PostItem
import app.postlist.PostListListener
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.ui.viewmodel.ChangePasswordViewModel
import app.ui.viewmodel.PostListViewModel
import app.ui.viewmodel.SplashViewModel
import base.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch

/** The logged-in user's bookmarked posts; a post can be opened or its bookmark removed. */
class BookmarkFragment : BaseFragment<SplashViewModel, FragmentBookmarkBinding, SplashRepository>(),
    TitleBarListener, PostListListener, ViewModelListener {

    /**
     * Scoped to the activity, so other screens of the same activity share it; each
     * bookmarksUpdated event makes this list reload.
     */
    private val sharedBookmarkViewModel: PostListViewModel by activityViewModels()

    /**
     * Scoped to the activity, so any screen of this activity observing userChanged sees the value
     * clearSession sets.
     */
    private val sessionViewModel: ChangePasswordViewModel by activityViewModels()

    fun getBookmarkViewModel() = sharedBookmarkViewModel

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentBookmarkBinding.inflate(inflater, container)

    /**
     * With a null database, updateLocalBookmarks on this repository does nothing; only its API
     * calls take effect here.
     */
    override fun createRepository() = SplashRepository(ApiClientProvider.get(), null, null)

    override fun getViewModelClass() = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setTitleBarHeading(getString(R.string.bookmarks))
        binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        binding.titleBar.setTitleBarListener(this)
        binding.bookmarkList.setListener(this)
        binding.bookmarkList.setupView(false, false, false, true)
        SetBookmarkAuthTokenJob(this).execute()
        viewModel.context = requireContext()
        viewModel.setListener(this)
        // Runs in the fragment's lifecycleScope, not the view's, so the collection lasts as long
        // as the fragment; each emitted PagingData replaces what the list shows.
        lifecycleScope.launch {
            viewModel.bookmarkFlow.collect { binding.bookmarkList.submitData(it) }
        }
        // Tied to viewLifecycleOwner, so the observer goes away with the view and is added again
        // when the view is recreated.
        sharedBookmarkViewModel.bookmarksUpdated.observe(viewLifecycleOwner) { binding.bookmarkList.reloadContent() }
    }

    /**
     * status true adds the bookmark and false removes it. Either way the body is a one-element
     * list, e.g. postId "42" gives {"post_ids": ["42"]}, sent with the view model's authHeader.
     */
    override fun toggleBookmark(postId: String, callback: (Boolean) -> Unit, status: Boolean) {
        val body = HashMap<String, Any>()
        body["post_ids"] = arrayListOf(postId)
        if (status) viewModel.addBookmark(viewModel.authHeader, AppConstants.bookmarkEndpoint, body, BooleanResultHandler(this, callback))
        else viewModel.removeBookmark(viewModel.authHeader, AppConstants.bookmarkEndpoint, body, BooleanResultHandler(this, callback))
    }

    override fun openPost(postParams: PostItem) {
        val fragment = PageDetailFragment()
        fragment.arguments = Bundle().apply {
            putString("postId", postParams.postId)
            putBoolean("fromPost", true)
        }
        addFragment(fragment)
    }

    /**
     * A post with a null id is not cached. Cached posts let PageDetailFragment show the post at
     * once instead of fetching it by id.
     */
    override fun cachePost(value: GetAllPagesResponseList) {
        value.id?.let { APIData.instance.postDetails[it] = value }
    }

    override fun setPostCount(count: Int?) {
        // A null count shows as " 0 "; the spaces pad the number inside the list's count label.
        binding.bookmarkList.totalCountText = " ${count ?: 0} "
    }

    /**
     * Reapplies the current filters, which makes the view model query the bookmarks again.
     */
    override fun refreshPosts() = viewModel.updateQueryParams(viewModel.filters)

    override fun refreshOnNetworkChange() = refreshPosts()

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }

    override fun onPostLongPress(postParams: PostItem) {}

    override fun requireLoginIfNeeded() {}

    override fun showFilterDialog() {}

    override fun openAttributeFilter() {}

    override fun onEmptyResult() {}

    override fun applyFilter(value: ValueListFilter) {}

    /** The user token was refused (401): the stored login goes, as on the posts list, and the profile redraws. */
    override fun clearSession() {
        // Removes the login flag, the login data and the stored profile right away, so a later
        // read no longer finds the user logged in.
        listOf("isLoggedIn", "login_data", "user_profile_data").forEach { Prefs.removeNow(requireContext(), it) }
        sessionViewModel.userChanged.value = true
    }

    override fun getPostResponse() {}
}
