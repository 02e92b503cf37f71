/*
 * Shows a paged list of blog posts and drives the query behind it. Arguments and stored settings
 * decide the layout, the title-bar buttons, the category or tag scope and the search text.
 * loadPosts then turns the current sort, tag, category and attribute selections into request
 * parameters, hands them to the view model and collects its paging flow into the compose list
 * view. Choices from the sort sheet and the attribute filter set needsReload and call loadPosts
 * again, which replaces the submitData collector rather than adding another. Bookmark toggles go
 * to the API while Wi-Fi or cellular is up; otherwise they are stored and pushed later by
 * onNetworkAvailable.
 */
package app.pagelist

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import common.AppConfig
import app.constants.AppConstants
import app.util.AppLog
import logging.AppLogger
import app.util.Prefs
import app.listeners.ViewModelListener
import app.filter.FilterHost
import app.language.RtlFlags
import app.k9cineblog.android.databinding.FragmentPostBlogListBinding
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.models.AttributeValues
import app.k9cineblog.android.network.models.ValueListFilter
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.network.response.Values
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import app.k9cineblog.android.ui.activities.HomeActivity
import app.titlebar.TitleBarListener
import app.postlist.PostItem
import app.postlist.PostListContents
import app.postlist.PostListListener
import api.ApiClientProvider
import app.repository.PostListRepository
import app.sort.SortBottomSheet
import app.sort.SortItem
import app.sort.SortListener
import app.sort.SortOptions
import app.ui.viewmodel.ChangePasswordViewModel
import app.ui.viewmodel.PostListViewModel
import app.ui.viewmodel.SplashViewModel
import com.appmysite.baselibrary.custompost.AMSPostListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as its own listener for the title bar, filter host, post list view, view model and sort
 * sheet, so most overrides below are callbacks those components invoke, and several of them are
 * empty.
 */
class PostBlogListFragment :
    BaseFragment<SplashViewModel, FragmentPostBlogListBinding, PostListRepository>(),
    TitleBarListener,
    FilterHost, PostListListener, ViewModelListener, SortListener {

    /**
     * Read from arguments only when allPost is false. A non-empty list is comma-joined into
     * filter[category], so ["4","9"] is sent as "4,9".
     */
    private var categoryIds: ArrayList<String>? = null
    /**
     * Handled like categoryIds, but sent as filter[post_tag].
     */
    private var tagIds: ArrayList<String>? = null
    /**
     * When true, the category, tag and search arguments are never read, so the list is not scoped
     * by them.
     */
    private var allPosts: Boolean = false
    /**
     * Set by openAttributeFilter and cleared in onAttributesUpdated, so attribute results are
     * applied only after this fragment has opened the filter screen itself.
     */
    private var awaitingAttributes = false
    /**
     * True when any attribute in the latest update has at least one selected value. It sets the
     * list header's filter-applied state.
     */
    private var hasSelectedAttributes = false
    /**
     * A new sheet is created on each showFilterDialog call.
     */
    private var filterDialog: SortBottomSheet? = null
    /**
     * False only until the first load. Once it is true, loadPosts starts only the submitData
     * collector and passes true to startLoading. Nothing sets it back to false.
     */
    private var needsReload = false

    // The collector feeding submitData, cancelled when a reload starts the next one.
    private var submitJob: Job? = null
    /**
     * Bound in onViewCreated from the post view's ad containers.
     */
    private lateinit var adTopView: LinearLayout
    private lateinit var adBottomView: LinearLayout
    private var postListView: AMSPostListComposeView? = null
    /**
     * Activity-scoped, so its loginCompleted and navigateToLogin events reach this screen from the
     * login flow. resetLoginFlow is called on it before the login screen is added.
     */
    private val listViewModel: ChangePasswordViewModel by activityViewModels()
    /**
     * Filled by cachePost as items arrive and emptied by every loadPosts. openPost copies the
     * matching entry into APIData.postDetails.
     */
    private var postsById: HashMap<String, GetAllPagesResponseList> = HashMap()
    /**
     * Keyed by each attribute's aId as a string. It is rebuilt by applyFilter and published to
     * APIData.attData.
     */
    private var attributesById: HashMap<String, AttributeValues> = HashMap()
    /**
     * Stays true unless settings give a postsViewStyle, in which case only an exact,
     * case-sensitive "grid" keeps it true.
     */
    private var isGridView: Boolean = true
    /**
     * Default heading, replaced by the postTitle argument when one is given.
     */
    private var title: String? = "Blogs"

    // Sort order sent to the API: 1 = oldest first, 2 = latest first, 3 = featured
    private var sortOrder: Int = 2
    /**
     * Filled from the searchValue argument. It is sent as the search param only when non-empty.
     */
    private var searchText: String = ""
    /**
     * Rebuilt from scratch by every loadPosts. refreshPosts resends the last built map before
     * loadPosts rebuilds it.
     */
    private var requestParams: HashMap<String, String> = HashMap()
    /**
     * The filter as last confirmed through applyFilter. onViewCreated also records on it whether
     * the screen was scoped to categories or tags.
     */
    private val appliedFilter = ValueListFilter()
    /**
     * Working copy handed to the filter screen. Its attributeList, not appliedFilter's, is what
     * loadPosts turns into filter[...] params.
     */
    private var draftFilter = ValueListFilter()
    /**
     * Holds the Featured, Latest and Oldest items with ids 0, 1 and 2, filled in onViewCreated.
     */
    private val sortOptions = SortOptions()
    /**
     * showFilter, showSort and showTotalCount default to true. A settings value turns one off only
     * when it is present and not 1.
     */
    private var showFilter: Boolean = true
    private var showSort: Boolean = true
    private var showTotalCount: Boolean = true
    /**
     * Activity-scoped and shared with other screens. It holds bookmarkChanges, the bookmark ids
     * and the bookmarksUpdated event.
     */
    private val sharedPostListViewModel: PostListViewModel by activityViewModels()

    /**
     * Order matters here. The list view and settings are wired first, then arguments are read
     * because loadPosts depends on allPosts, categoryIds, tagIds and searchText. setupView
     * configures the list before the first load, and the observers are registered last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle: Bundle? = arguments
        postsById = HashMap()
        postListView = binding.postView
        viewModel.context = requireContext()
        postListView?.setListener(this)
        // Settings may be null. Without them the list keeps the grid, filter, sort and count
        // defaults, and setRightButton is never called.
        val response = APIData.instance.getSettings(requireContext())
        if (response != null && response.post_settings != null) {
            APIData.instance.showPublishDateListing = response.post_settings?.showPublishDateListing ?: 0
            APIData.instance.showAuthorOnPost = response.post_settings?.showAuthorOnPost ?: 0
            val showFilter = response.post_settings?.showFilter
            // A missing flag counts as enabled. For example, showFilter 0 gives false while null
            // gives true; showSort and showTotalCount follow the same rule.
            this@PostBlogListFragment.showFilter = showFilter == null || showFilter.toInt() == 1
            val showSort = response.post_settings?.showSort
            this@PostBlogListFragment.showSort = showSort == null || showSort.toInt() == 1
            val showTotalCount = response.post_settings?.showTotalCount
            this@PostBlogListFragment.showTotalCount = showTotalCount == null || showTotalCount.toInt() == 1
            if (response.post_settings?.postsViewStyle != null) {
                val raw = response.post_settings?.postsViewStyle
                this@PostBlogListFragment.isGridView = raw.equals("grid", ignoreCase = false)
            }
            val rightActions = ArrayList<AMSTitleBar.RightButton>()
            // The search button is added only when enablePostSearch is exactly 1.
            if (response.post_settings?.enablePostSearch != null &&
                response.post_settings?.enablePostSearch == 1) {
                rightActions.add(AMSTitleBar.RightButton.SEARCH)
            }
            // The bookmark button needs the login module not disabled (flag null or any value but
            // 1) and both bookmarking flags equal to 1.
            val isModuleDisabled = response.general1?.login_settings?.disable_login_signup_module
            if (isModuleDisabled == null || isModuleDisabled != 1) {
                if (response.post_settings?.enableBookmarking?.toInt() == 1 &&
                    response.post_settings?.showBookmarkIconOnPostListingPage?.toInt() == 1) {
                    rightActions.add(AMSTitleBar.RightButton.BOOK)
                }
            }
            binding.titleBarPosts.setRightButton(rightActions)
        }
        // A stored login supplies the header as token_type, a space and access_token. Without a
        // stored login, authHeader is not touched here.
        if (requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)) {
            val userData = APIData.instance.getLoginData(requireContext())
            viewModel.authHeader = "${userData?.token_type} ${userData?.access_token}"
        }
        adTopView = binding.postView.topAdView
        adBottomView = binding.postView.bottomAdView
        viewModel.setListener(this)
        if (bundle != null) {
            try {
                // If reading the flag throws, allPosts falls back to false, so the category and
                // tag arguments still apply.
                if (bundle.containsKey("allPost")) {
                    allPosts = bundle.getBoolean("allPost")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                allPosts = false
            }
        }
        try {
            if (bundle != null && bundle.containsKey("postTitle")) {
                title = bundle.getString("postTitle")
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        if (!allPosts) {
            try {
                if (bundle != null && bundle.containsKey("categoryId")) {
                    categoryIds = bundle.getStringArrayList("categoryId")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            try {
                if (bundle != null && bundle.containsKey("tagId")) {
                    tagIds = bundle.getStringArrayList("tagId")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            try {
                if (bundle != null && bundle.containsKey("fromSearch")) {
                    bundle.getBoolean("fromSearch")
                }
                if (bundle != null && bundle.containsKey("searchValue")) {
                    searchText = bundle.getString("searchValue") ?: ""
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            // Categories take precedence: when both lists are given only formCategory is set,
            // though loadPosts still sends both id lists.
            val categoriesEmpty = (categoryIds == null || categoryIds!!.isEmpty())
            if (!categoriesEmpty) appliedFilter.formCategory = true
            else if (tagIds != null && tagIds!!.isNotEmpty()) appliedFilter.formTags = true
        }
        // Falls back to "1:1" and "soft_corner" when settings or these fields are missing.
        postListView?.setImageRatio(response?.post_settings?.imageRatioOnPostListingPage ?: "1:1")
        postListView?.setImageShape(response?.post_settings?.imageShapeOnPostListingPage ?: "soft_corner")
        postListView?.setupView(isGridView, showFilter, showSort, showTotalCount)
        viewModel.postType = "posts"
        // Loads when the network is up or AppConfig.isOfflineEnabled is set. Otherwise it clears
        // the empty state and shows the no-internet view; loadPosts repeats the same check.
        if (AppLog.isNetworkAvailable(requireContext()) || AppConfig.isOfflineEnabled) {
            loadPosts()
        } else {
            binding.postView.emptyStateView?.setContent(PostListContents.clearedContent)
            binding.postView.showNoInternet()
        }
        binding.titleBarPosts.setTitleBarHeading(title ?: "")
        binding.titleBarPosts.setTitleBarListener(this)
        if (bundle != null) {
            try {
                // Opened from bottom navigation, the left button is the menu when the activity
                // enables it and NONE otherwise. Other entries leave the left button as it is.
                if (bundle.containsKey("fromBottom") && bundle.getBoolean("fromBottom")) {
                    val activity = requireActivity() as HomeActivity
                    if (activity.isMenuEnabled()) binding.titleBarPosts.setLeftButton(AMSTitleBar.LeftButton.MENU)
                    else binding.titleBarPosts.setLeftButton(AMSTitleBar.LeftButton.NONE)
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        try {
            requireActivity()
            // The !! throws when no settings response is held. The catch below only prints it, so
            // the sort options and observers after it are still set up.
            val settings = APIData.instance.settingsResponse!!
            val implementationVersion = settings.implementationVersion
            if (implementationVersion != null && implementationVersion != "1") {
                // Fails when the ad views were never bound
                adTopView
                adBottomView
            } else if (response != null) {
                if (response.app_monetization?.android?.blogListsPageToggle != null) {
                    if (response.app_monetization?.android?.blogListsPageToggle != 0) {
                        val adsConfig = response.app_monetization?.android?.blogListsPageAds
                        if (adsConfig != null && adsConfig.size > 0) {
                            val firstId = response.app_monetization?.android?.blogListsPageAds?.get(0)?.ad_unit_id
                            if (!firstId.isNullOrEmpty()) {
                                val firstAd = adsConfig[0]
                                val adUnitId = firstAd.ad_unit_id ?: ""
                                val adPosition = firstAd.ad_position ?: ""
                                val topView = postListView?.topAdView
                                val bottomView = postListView?.bottomAdView
                                requireContext()
                                AppLog.log("No Ad---- $adUnitId ---- $adPosition,$topView,$bottomView ")
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Item ids 0, 1 and 2 map in onSortSelected to sortOrder 3, 2 and 1. Latest starts
        // selected to match the default sortOrder of 2.
        val listOptions = ArrayList<SortItem>()
        listOptions.add(SortItem("Featured", 0, false))
        listOptions.add(SortItem("Latest", 1, true))
        listOptions.add(SortItem("Oldest", 2, false))
        sortOptions.items = listOptions.toList()
        val vm = listViewModel
        // These observers are bound to viewLifecycleOwner, so they are removed with the view and
        // registered again on the next onViewCreated.
        vm.loginCompleted.observe(viewLifecycleOwner, SettingsLoadedObserver(response, this))
        // Only a non-null true value reloads the list; false and null are ignored.
        vm.navigateToLogin.observe(viewLifecycleOwner, Observer { progress: Boolean? ->
            if (progress != null && progress) refreshPosts()
        })
        // Every emission reloads, whatever value it carries.
        getPostListViewModel().bookmarksUpdated.observe(viewLifecycleOwner, Observer {
            refreshPosts()
        })
    }

    /**
     * Runs after a login completes. It rebuilds the right buttons with the same rules as
     * onViewCreated, using the settings captured when the observer was registered. It then reloads
     * bookmark ids in the background, switches the header to the new user's token and reloads the
     * list. A false value does nothing.
     */
    private class SettingsLoadedObserver(
        val response: SettingsResponse?,
        val fragment: PostBlogListFragment
    ) : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            val progress = value
            if (progress) {
                val rightActions = ArrayList<AMSTitleBar.RightButton>()
                if (response != null &&
                    response.post_settings?.enablePostSearch != null &&
                    response.post_settings?.enablePostSearch == 1
                ) {
                    rightActions.add(AMSTitleBar.RightButton.SEARCH)
                }
                val isModuleDisabled = response?.general1?.login_settings?.disable_login_signup_module
                if ((isModuleDisabled == null || isModuleDisabled != 1) && response != null) {
                    if (response.post_settings?.enableBookmarking?.toInt() == 1 &&
                        response.post_settings?.showBookmarkIconOnPostListingPage?.toInt() == 1
                    ) {
                        rightActions.add(AMSTitleBar.RightButton.BOOK)
                    }
                }
                fragment.binding.titleBarPosts.setRightButton(rightActions)
                // This scope is created on the spot and is not tied to the fragment or view
                // lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.getPostListViewModel().loadBookmarkIds()
                }
                // The list is asked again as the user who has just logged in.
                APIData.instance.getLoginData(fragment.requireContext())?.let { fragment.viewModel.authHeader = "${it.token_type} ${it.access_token}" }
                fragment.refreshPosts()
            }
        }
    }

    /**
     * Clears the stored page URL and resends the last built params. Because needsReload is set,
     * loadPosts then rebuilds the params from the current state and replaces only the submitData
     * collector.
     */
    override fun refreshPosts() {
        APIData.instance.currentPageUrl = ""
        viewModel.updateQueryParams(requestParams)
        needsReload = true
        loadPosts()
    }

    override fun onSearchTextChanged(s: String) {}

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }

    /**
     * Search opens SearchFragment with fromSearch true. The bookmark button opens BookmarkFragment
     * when a login is stored, and the login screen otherwise.
     */
    override fun onTitleBarRightButton(action: AMSTitleBar.RightButton) {
        if (action == AMSTitleBar.RightButton.SEARCH) {
            val fragment = SearchFragment()
            val args = Bundle()
            args.putBoolean("fromSearch", true)
            fragment.arguments = args
            addFragment(fragment)
        }
        if (action == AMSTitleBar.RightButton.BOOK) {
            val isLoggedIn = requireContext()
                .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("isLoggedIn", false)
            if (isLoggedIn) addFragment(BookmarkFragment())
            else {
                listViewModel.resetLoginFlow()
                addFragment(LoginFragment())
            }
        }
    }

    /**
     * Removes the three stored login and profile keys. On screen, only the empty-state content is
     * reset.
     */
    override fun clearSession() {
        binding.postView.emptyStateView?.setContent(PostListContents.clearedContent)
        Prefs.removeNow(requireContext(), "isLoggedIn")
        Prefs.removeNow(requireContext(), "login_data")
        Prefs.removeNow(requireContext(), "user_profile_data")
    }

    override fun onEmptyResult() {}

    override fun getPostResponse() {}

    /**
     * Opens the login screen only when the login module is not disabled (missing settings count as
     * enabled) and no login is stored. Otherwise it does nothing.
     */
    override fun requireLoginIfNeeded() {
        val isModuleDisabled = APIData.instance.getSettings(requireContext())?.general1?.login_settings?.disable_login_signup_module == 1
        if (!isModuleDisabled) {
            val loggedIn = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("isLoggedIn", false)
            if (!loggedIn) {
                listViewModel.resetLoginFlow()
                addFragment(LoginFragment())
            }
        }
    }

    /**
     * Built from the shared API client plus the database and helper supplied by BaseFragment.
     */
    override fun createRepository(): PostListRepository {
        val api = ApiClientProvider.get()
        return PostListRepository(api, database, helper)
    }

    /**
     * Pushes stored offline bookmark changes as at most two requests, each with a post_ids list.
     * For example, {a:true, b:false, c:true} sends add [a, c] and remove [b]. When nothing is
     * stored, it just reloads the list.
     */
    override fun onNetworkAvailable() {
        AppLogger.log("Base Library", "-------Post List Network monitor")
        val bookmarkedIds = ArrayList<String>()
        val unbookmarkedIds = ArrayList<String>()
        val offlineBookmarks = APIData.instance.getOfflineBookmarks(requireContext())
        if (!offlineBookmarks.isEmpty()) {
            for (entry in offlineBookmarks.entries) {
                if (entry.value) {
                    bookmarkedIds.add(entry.key)
                } else {
                    unbookmarkedIds.add(entry.key)
                }
            }
            if (!bookmarkedIds.isEmpty()) {
                val body = HashMap<String, Any>()
                body["post_ids"] = bookmarkedIds
                viewModel.addBookmark(
                    viewModel.authHeader,
                    AppConstants.bookmarkEndpoint,
                    body,
                    BookmarkSyncSuccessCallback(bookmarkedIds, this, offlineBookmarks)
                )
            }
            // Both callbacks receive the same offlineBookmarks map. Each removes its own ids
            // before saving, so once both requests succeed the later save holds neither set.
            if (!unbookmarkedIds.isEmpty()) {
                val body = HashMap<String, Any>()
                body["post_ids"] = unbookmarkedIds
                viewModel.removeBookmark(
                    viewModel.authHeader,
                    AppConstants.bookmarkEndpoint,
                    body,
                    UnsyncedBookmarkCallback(unbookmarkedIds, this, offlineBookmarks, bookmarkedIds)
                )
            }
        } else {
            refreshPosts()
        }
    }

    /**
     * On success it removes the synced ids from the shared offline map, saves it and reloads. On
     * failure nothing is saved, so the stored entries remain for the next sync.
     */
    private class BookmarkSyncSuccessCallback(
        val syncedIds: ArrayList<String>,
        val fragment: PostBlogListFragment,
        val offlineBookmarks: HashMap<String, Boolean>
    ) : (Boolean) -> Unit {
        override fun invoke(arg: Boolean) {
            val success = arg
            if (success) {
                val iterator: Iterator<String> = syncedIds.iterator()
                while (iterator.hasNext()) {
                    offlineBookmarks.remove(iterator.next())
                }
                // Saving and refreshing run in the view's lifecycleScope. When the view is gone
                // by the time the response arrives, neither runs and the ids stay stored for the
                // next sync.
                fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                    APIData.instance.saveOfflineBookmarks(offlineBookmarks, fragment.requireContext())
                    fragment.refreshPosts()
                }
            }
        }
    }

    /**
     * Handles the removal request the same way the add callback handles additions. Here syncedIds
     * holds the un-bookmarked ids.
     */
    private class UnsyncedBookmarkCallback(
        val syncedIds: ArrayList<String>,
        val fragment: PostBlogListFragment,
        val offlineBookmarks: HashMap<String, Boolean>,
        val bookmarkedIds: ArrayList<String>
    ) : (Boolean) -> Unit {
        override fun invoke(arg: Boolean) {
            val success = arg
            if (success) {
                val iterator: Iterator<String> = syncedIds.iterator()
                while (iterator.hasNext()) {
                    offlineBookmarks.remove(iterator.next())
                }
                fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                    APIData.instance.saveOfflineBookmarks(offlineBookmarks, fragment.requireContext())
                    // Reloads only when no add request was sent, so a sync with both kinds reloads
                    // once, from the add callback.
                    if (bookmarkedIds.isEmpty()) fragment.refreshPosts()
                }
            }
        }
    }

    /**
     * The device counts as connected only when the active network has Wi-Fi or cellular transport.
     * Other transports, such as Ethernet, take the not-connected branch.
     */
    override fun refreshOnNetworkChange() {
        val context = requireContext()
        var isConnected = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                isConnected = true
            }
        }
        if (isConnected) binding.postView.reloadContent()
        else {
            if (monitorNetwork) onNetworkAvailable()
            else binding.postView.reloadContent()
        }
    }

    /**
     * Builds the first-page query from the current state: sorting from sortOrder, an optional
     * search, limit 20, skip 0, one filter[aId] per draft attribute with selections, plus
     * filter[post_tag] and filter[category]. Nothing is requested when the base URL is empty, but
     * startLoading still runs.
     */
    fun loadPosts() {
        if (!AppLog.isNetworkAvailable(requireContext()) && !AppConfig.isOfflineEnabled) {
            binding.postView.emptyStateView?.setContent(PostListContents.clearedContent)
            binding.postView.showNoInternet()
        } else {
            // Cleared so that openPost finds only items cached from the new result.
            postsById = HashMap()
            AppLog.log("Inside Post")
            val siteUrl = APIData.instance.getBaseUrl(requireContext())
            if (siteUrl.isNotEmpty()) {
                // Maps 1, 2 and 3 to asc, desc and featured; any other value throws. Only
                // onSortSelected changes sortOrder, and only to one of those three.
                val sortFilter = when (sortOrder) {
                    1 -> "asc"
                    2 -> "desc"
                    3 -> "featured"
                    else -> throw NoWhenBranchMatchedException()
                }
                // For example, ["4","9","12"] gives "4,9,12". A null or empty list leaves the
                // string empty, and then no param is added.
                var categoryIdsString = ""
                if (categoryIds != null && categoryIds!!.isNotEmpty()) {
                    for (i in categoryIds!!.indices) {
                        categoryIdsString =
                            if (i == 0) categoryIds!![i] else "$categoryIdsString,${categoryIds!![i]}"
                    }
                }
                var tagIdsString = ""
                if (tagIds != null && tagIds!!.isNotEmpty()) {
                    for (i in tagIds!!.indices) {
                        tagIdsString =
                            if (i == 0) tagIds!![i] else "$tagIdsString,${tagIds!![i]}"
                    }
                }

                //search param initialization
                requestParams = HashMap()
                requestParams["sorting"] = sortFilter
                if (searchText.isNotEmpty()) requestParams["search"] = searchText
                requestParams["limit"] = 20.toString()
                requestParams["skip"] = "0"

                //attribute param initialization
                for (attrValues in draftFilter.attributeList) {
                    if (!attrValues.selectedAttributeList.isEmpty()) {
                        var selectedValues = ""
                        for (k in attrValues.selectedAttributeList.indices) {
                            selectedValues =
                                if (k == 0) (attrValues.selectedAttributeList[k] as Values).id
                                    ?: "" else "$selectedValues,${(attrValues.selectedAttributeList[k] as Values).id}"
                        }
                        requestParams["filter[${attrValues.aId}]"] = selectedValues
                    }
                }

                // Tags and categories are written after the attributes, so they overwrite any
                // attribute filter that shares the post_tag or category key.
                if (tagIds != null && tagIds!!.isNotEmpty()) {
                    requestParams["filter[post_tag]"] = tagIdsString
                }
                if (categoryIds != null && categoryIds!!.isNotEmpty()) {
                    requestParams["filter[category]"] = categoryIdsString
                }

                viewModel.setListener(this)
                viewModel.updateQueryParams(requestParams)
                APIData.instance.currentPageUrl = ""
                // The first load starts two collectors, one feeding submitData and one feeding
                // updateData. A reload (needsReload true) replaces the submitData collector.
                submitJob?.cancel()
                if (!needsReload) {
                    submitJob = lifecycleScope.launch {
                        viewModel.flow.collect {
                            AppLog.log("submit Data called")
                            postListView?.submitData(it)
                        }
                    }
                    lifecycleScope.launch {
                        viewModel.flow.collect {
                            postListView?.updateData(it)
                        }
                    }
                } else {
                    submitJob = lifecycleScope.launch {
                        viewModel.flow.collect {
                            AppLog.log("submit Data called refresh")
                            postListView?.submitData(it)
                        }
                    }
                }
            }
            // Receives true for every load after the first one.
            postListView?.startLoading(needsReload)
        }
    }

    /**
     * Null or 0 shows " - ", and 35 shows " 35 "; the surrounding spaces are part of the text.
     */
    override fun setPostCount(count: Int?) {
        val displayText = if (count == null || count == 0) " - " else " $count "
        this@PostBlogListFragment.postListView?.totalCountText = displayText
    }

    /**
     * Ignored unless awaitingAttributes is set. It empties the list, stores the attributes as the
     * draft, reloads through loadPosts, then marks the header as filtered when any attribute has a
     * selection.
     */
    override fun onAttributesUpdated(attributes: ArrayList<AttributeValues>) {
        if (this@PostBlogListFragment.awaitingAttributes) {
            AppLogger.log("Base Library", "-----" + attributes.size)
            lifecycleScope.launch {
                postListView?.submitData(PagingData.empty())
            }
            draftFilter.attributeList = attributes
            needsReload = true
            loadPosts()
            this@PostBlogListFragment.awaitingAttributes = false
            hasSelectedAttributes = false
            for (it in attributes) {
                if (it.selectedAttributeList.size > 0) {
                    hasSelectedAttributes = true
                }
            }
            postListView?.isFilterApplied = hasSelectedAttributes
            postListView?.updateHeader()
        }
    }

    override fun onPullRefreshNoop() {}

    /**
     * Determines the class of the view model that the rest of this screen reaches through
     * viewModel.
     */
    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    /**
     * Looks up the three required children in order (postView, progress_bar, title_bar_posts) and
     * tracks the id being checked, so the exception names the first one missing. progress_bar must
     * exist but is not passed into the binding, and the root is cast to FrameLayout.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPostBlogListBinding {
        val inflatedView =
            inflater.inflate(app.k9cineblog.android.R.layout.fragment_post_blog_list, container, false)
        var missingViewId = app.k9cineblog.android.R.id.postView
        val foundPostView = ViewBindings.findChildViewById<AMSPostListComposeView>(
            inflatedView,
            app.k9cineblog.android.R.id.postView
        )
        if (foundPostView != null) {
            missingViewId = app.k9cineblog.android.R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<RelativeLayout>(
                inflatedView,
                app.k9cineblog.android.R.id.progress_bar
            )
            if (progressBar != null) {
                missingViewId = app.k9cineblog.android.R.id.title_bar_posts
                val foundTitleBar = ViewBindings.findChildViewById<AMSTitleBar>(
                    inflatedView,
                    app.k9cineblog.android.R.id.title_bar_posts
                )
                if (foundTitleBar != null) {
                    return FragmentPostBlogListBinding(inflatedView as FrameLayout, foundPostView, foundTitleBar)
                }
            }
        }
        val missingId = inflatedView.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    /**
     * When the screen is shown again after any bookmark change was recorded (toggleBookmark
     * records each one), it reloads and clears the record, so the next show does not reload again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && getPostListViewModel().bookmarkChanges.isNotEmpty()) {
            refreshPosts()
            getPostListViewModel().bookmarkChanges.clear()
        }
    }

    /**
     * Copies the three lists into appliedFilter in place. The map is rebuilt only for a non-empty
     * attribute list; with an empty list the map from an earlier call is published again.
     */
    override fun applyFilter(value: ValueListFilter) {
        appliedFilter.categoriesList = value.categoriesList
        appliedFilter.tagList = value.tagList
        appliedFilter.attributeList = value.attributeList
        if (!appliedFilter.attributeList.isEmpty()) {
            attributesById = HashMap()
            for (attr in appliedFilter.attributeList) {
                attributesById[attr.aId.toString()] = attr
            }
        }
        APIData.instance.attData = attributesById
    }

    /**
     * Returns the live object, so a caller's changes land directly in appliedFilter.
     */
    override fun getSavedFilter(): ValueListFilter {
        return appliedFilter
    }

    /**
     * Returns the existing draft once it holds attributes. Otherwise the draft becomes a deep copy
     * of appliedFilter, so edits made in the filter screen do not reach appliedFilter.
     */
    override fun getFilterDraft(): ValueListFilter {
        if (!draftFilter.attributeList.isEmpty()) return draftFilter
        draftFilter = ValueListFilter()
        draftFilter = appliedFilter.deepCopy()
        return draftFilter
    }

    /**
     * Shows the sort sheet with this fragment as its listener, and the chosen option comes back
     * through onSortSelected.
     */
    override fun showFilterDialog() {
        filterDialog = SortBottomSheet()
        filterDialog?.setSortOptions(sortOptions, true)
        filterDialog?.listener = this@PostBlogListFragment
        filterDialog?.show(requireActivity().supportFragmentManager, filterDialog?.tag)
    }

    override fun onFilterReset() {}

    /**
     * Selects only the item whose id equals sortIndex, maps 0, 1 and 2 to sortOrder 3, 2 and 1,
     * and reloads. An unknown index deselects every item and keeps the old sortOrder but still
     * reloads. Nothing happens when the items were never set.
     */
    override fun onSortSelected(sortName: String, sortIndex: Int) {
        AppLogger.log("Base Library", "ItemClicked")
        val options = sortOptions.items
        if (options != null) {
            for (option in options) option.isSelected = (sortIndex == option.id)
            when (sortIndex) {
                0 -> sortOrder = 3
                1 -> sortOrder = 2
                2 -> sortOrder = 1
            }
            needsReload = true
            AppLog.log("Latest Sort Called")
            loadPosts()
            postListView?.isSortApplied = true
            postListView?.updateHeader()
        }
    }

    /**
     * Sets the flag before adding the filter screen, so its attribute results are accepted in
     * onAttributesUpdated.
     */
    override fun openAttributeFilter() {
        this@PostBlogListFragment.awaitingAttributes = true
        val fragment = FilterFragment()
        fragment.listener = this
        addFragment(fragment)
    }

    /**
     * Puts the cached list item into the shared postDetails map under its id before adding the
     * detail screen with postId and fromPost true. An empty shared map is swapped for a new one,
     * and an uncached item adds nothing to it.
     */
    override fun openPost(postParams: PostItem) {
        try {
            val fragment = PageDetailFragment()
            val args = Bundle()
            val cachedPosts = APIData.instance.postDetails
            val dto = postsById[postParams.postId]
            val updatedPosts = if (cachedPosts.size == 0) HashMap() else cachedPosts
            if (dto != null) {
                postParams.postId?.let { updatedPosts.put(it, dto) }
            }
            APIData.instance.postDetails = updatedPosts
            args.putString("postId", postParams.postId)
            args.putBoolean("fromPost", true)
            fragment.arguments = args
            addFragment(fragment)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * With Wi-Fi or cellular it sends one add or remove request for this post and passes the
     * result to callback. Offline with RtlFlags.offlineBookmarks set, it stores the change,
     * updates the saved id set, notifies observers and sets monitorNetwork; callback is not
     * invoked on that path. Either way, bookmarkChanges records the new status.
     */
    override fun toggleBookmark(
        postId: String,
        callback: (Boolean) -> Unit,
        status: Boolean
    ) {
        val context = requireContext()
        var isConnected = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                isConnected = true
            }
        }
        if (isConnected) {
            if (status) {
                val ids = ArrayList<String>()
                ids.add(postId)
                val body = HashMap<String, Any>()
                body["post_ids"] = ids
                viewModel.addBookmark(viewModel.authHeader, AppConstants.bookmarkEndpoint, body) { success -> callback(success) }
            } else {
                val ids = ArrayList<String>()
                ids.add(postId)
                val body = HashMap<String, Any>()
                body["post_ids"] = ids
                viewModel.removeBookmark(viewModel.authHeader, AppConstants.bookmarkEndpoint, body) { success -> callback(success) }
            }
        } else if (RtlFlags.offlineBookmarks) {
            val bookmarksList = APIData.instance.getOfflineBookmarks(requireContext()).toMutableMap()
            // A later toggle of the same post overwrites the earlier one, so only the last state
            // is synced; add then remove offline leaves {id: false}.
            bookmarksList[postId] = status
            APIData.instance.saveOfflineBookmarks(HashMap(bookmarksList), requireContext())

            val addList = ArrayList<String>()
            val deleteList = ArrayList<String>()
            for (entry in bookmarksList) {
                if (entry.value) {
                    addList.add(entry.key)
                } else {
                    deleteList.add(entry.key)
                }
            }
            viewModel.saveOrder(addList, deleteList)

            // The saved id set gains every pending add and loses every pending removal, so it
            // matches the offline choices before they reach the server.
            val bookmarkIds = APIData.instance.getBookmarkIds(requireContext())
            bookmarkIds.addAll(addList)
            bookmarkIds.removeAll(deleteList)

            APIData.instance.saveBookmarkIds(requireContext(), bookmarkIds)
            getPostListViewModel().loadBookmarkIds()
            getPostListViewModel().notifyBookmarksChanged()
            monitorNetwork = true
        }
        val bookmark = getPostListViewModel()
        bookmark.bookmarkChanges[postId] = status
    }

    /**
     * Items without an id are skipped, and a repeated id replaces the earlier entry.
     */
    override fun cachePost(value: GetAllPagesResponseList) {
        val itemId = value.id
        if (itemId != null) {
            postsById.put(itemId, value)
        }
    }

    override fun onPostLongPress(postParams: PostItem) {}

    fun getPostListViewModel(): PostListViewModel {
        return sharedPostListViewModel
    }
}
