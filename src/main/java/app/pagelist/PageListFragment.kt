/*
 * Shows a list of CMS pages and lets the user open a page or drill into its child pages. A
 * top-level instance reads a key from APIData and asks SplashViewModel.getAllPagesTask for the
 * pages. Its pagesListData observer then turns the result into published pages grouped by level,
 * links each parent to its children, and shows level 0. The shared APIData singleton carries state
 * between screens: pageMap holds pages by id for PageDetailFragment, and pageItems holds the
 * children that a nested instance, opened with fromPages, shows without loading anything. Layout
 * and colors come from the cached settings through applyListSettings, which fills the listConfig
 * handed to every loader and list call.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import api.ApiClientProvider
import app.network.ApiResult
import app.k9cineblog.android.R
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.ui.activities.HomeActivity
import base.BaseFragment
import base.BaseRepository
import android.graphics.Color
import com.appmysite.baselibrary.custompages.AMSPageListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.AdHelper
import common.AppConfig
import app.util.AppLog
import custompages.AMSPageListValue
import custompages.PageListConfig
import custompages.PageListListener
import databinding.PageListBinding
import logging.AppLogger
import kotlinx.coroutines.launch
import app.repository.SplashRepository
import app.ui.viewmodel.SplashViewModel
import app.ui.viewmodel.getAllPagesTask
import androidx.viewbinding.ViewBindings

/**
 * Registered with the list view through setPageListener, so the view's click, retry, timeout and
 * network callbacks arrive in the override methods below.
 */
class PageListFragment : BaseFragment<SplashViewModel, PageListBinding, SplashRepository>(), PageListListener {

    companion object{
        const val LOG_LEVEL_NONE = 0
    }

    private lateinit var adTopView: LinearLayout
    private lateinit var adBottomView: LinearLayout

    /**
     * Rebuilt by applyListSettings and passed to every showLoader and showPageList call, so it
     * should be filled before the first of them.
     */
    private var listConfig: PageListConfig = PageListConfig()
    private lateinit var adView: AdHelper

    /**
     * Set only when this instance loads its own pages; it stays null in a nested fromPages list,
     * which makes reloadPages do nothing there.
     */
    private var pagesKey: String? = null
    /**
     * Published pages keyed by id, used by onPageClicked to find the page to open; in a nested
     * list it is the shared APIData.pageMap.
     */
    private var pageMap = HashMap<String, GetAllPagesResponseList>()
    private var topLevelPages = ArrayList<AMSPageListValue>()
    /**
     * Level-0 items in parse order; this is the list a top-level instance shows.
     */
    private var flatPages = ArrayList<AMSPageListValue>()
    /**
     * Items grouped by page level; linkChildPages takes its loop bound from the map size, so keys
     * must run without gaps from 0 up to size - 1.
     */
    private var levelMap = HashMap<Int, ArrayList<AMSPageListValue>>()
    /**
     * Children handed over through APIData.pageItems when this list was opened by an arrow click.
     */
    private var pageItems: List<AMSPageListValue>? = null
    /**
     * Allows one automatic reload after a failure seen while neither Wi-Fi nor cellular transport
     * is active; it is cleared by that retry and never set back in this class.
     */
    private var retryOnFailure = true

    override fun onResume2() {
    }

    override fun onDetach2() {
    }

    // Lazily creates the shared APIData instance
    private fun apiData(): APIData {
        if (APIData.instance == null) {
            APIData.instance = APIData()
        }
        return APIData.instance ?: APIData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialization
        pageMap = HashMap<String, GetAllPagesResponseList>()
        topLevelPages = ArrayList<AMSPageListValue>()
        flatPages = ArrayList<AMSPageListValue>()
        levelMap = HashMap<Int, ArrayList<AMSPageListValue>>()
        adTopView = binding.listView.getTopAdView()
        adBottomView = binding.listView.getBottomAdView()

        var isFromPages = false
        try {
            binding.listView.setTitleHeading("Pages")
            // Without arguments this throws, and the outer catch skips the title, listener and
            // settings setup; the observer and load below still run.
            val bundle: Bundle = arguments!!

            // Only a list opened from the bottom bar gets a left button: the menu when
            // HomeActivity has one enabled, otherwise none.
            if (bundle.getBoolean("fromBottom")) {
                if ((requireActivity() as HomeActivity).isMenuEnabled()) binding.listView.setLeftButton(
                    AMSTitleBar.LeftButton.MENU
                ) else binding.listView.setLeftButton(AMSTitleBar.LeftButton.NONE)
            }
            binding.listView.setPageListener(this)
            applyListSettings()

            try {
                if (bundle.containsKey("postTitle")) {
                    val postTitle = bundle.getString("postTitle")
                    if (postTitle != null) {
                        binding.listView.setTitleHeading(postTitle)
                    }
                }
                if (bundle.containsKey("fromPages")) {
                    isFromPages = bundle.getBoolean("fromPages")
                    // A nested list shows the children stored by onArrowClicked and reuses the
                    // shared page map, so its clicks can still open pages parsed by the top-level
                    // load; no request is made for it.
                    if (isFromPages) {
                        pageMap = apiData().pageMap

                        // If no children were stored, the !! throws and the inner catch skips the
                        // display.
                        pageItems = apiData().pageItems!!
                        binding.listView.showPageList(
                            pageItems as MutableList<AMSPageListValue>,
                            listConfig,
                            false
                        )

                    }

                }
            }catch (e : Exception){
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each emission ends with hideLoader, whatever its outcome.
        viewModel.pagesListData.observe(viewLifecycleOwner, Observer { response ->

            if (response is ApiResult.Success) {

                val pages = response.data
                try {
                    val gson = Gson()
                        // The data is serialized and parsed again so loadPagesFromJson can read it
                        // as a collection of GetAllPagesResponseList; that method catches its own
                        // errors, so they never reach the catch below.
                        loadPagesFromJson(gson.toJson(pages))
                } catch (e: Exception) {
                    binding.listView.showErrorView()
                }
            } else if (response is ApiResult.Failure) {
                // The device counts as online only when the active network has Wi-Fi or cellular
                // transport; any other transport, or no active network, counts as offline.
                var hasNetwork = false

                val context: Context? = requireContext()
                if (context != null) {
                    val connectivityManager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetwork
                    if (activeNetwork != null) {
                        val capabilities =
                            connectivityManager.getNetworkCapabilities(activeNetwork)
                        if (capabilities != null) {
                            hasNetwork =
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        }
                    }
                }

                // Online failures show the error view at once; offline, the first failure reloads
                // once through reloadPages and any later one shows the error view.
                if (hasNetwork) {
                    binding.listView.showErrorView()
                } else if (retryOnFailure) {
                    retryOnFailure = false
                    reloadPages()
                } else {
                    binding.listView.showErrorView()
                }
            } else {
                binding.listView.showErrorView()
            }

            binding.listView.hideLoader()
        })

        // Only a top-level list loads pages; an empty key leaves the view with neither a loader
        // nor a request.
        if (!isFromPages) {
            if (APIData.instance == null) {
                APIData.instance = APIData()
            }
            APIData.instance!!
            pagesKey = APIData.pagesKey(requireContext())
            if (pagesKey!!.isNotEmpty()) {
                binding.listView.showLoader(listConfig)
                loadPages(pagesKey!!)
            }
        }

        // When AdHelper reports ads disabled and the page-list toggle is nonzero, the first
        // configured ad's id and position are only logged; a null position makes the !! throw into
        // the catch.
        try {
            adView = AdHelper(requireActivity())
            val isAdEnabled = adView.isAdEnabled
            if (!isAdEnabled) {
                val response = apiData().getSettings(requireContext())
                if (response?.app_monetization?.android?.pageListsToggle != null) {
                    val isOn = response.app_monetization?.android?.pageListsToggle != 0
                    if (isOn) {
                        val gridAdsList = response.app_monetization?.android?.pageListsAds
                        if (gridAdsList?.size ?: 0 > 0 && gridAdsList!![0]?.ad_unit_id?.isNotEmpty() == true) {
                            val adsID: String = gridAdsList[0].ad_unit_id!!
                            val adsPosition: String = gridAdsList[0].ad_position!!
                            val topBannerAdView = binding.listView.getTopAdView()
                            val bottomBannerAdView = binding.listView.getBottomAdView()
                            AppLog.log("No Ad---- $adsID ---- $adsPosition,$topBannerAdView,$bottomBannerAdView ")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the request when a network is reported or offline mode is on; the outcome arrives
     * later through the pagesListData observer set in onViewCreated. Otherwise it sets
     * monitorNetwork and shows the no-internet view, and onNetworkAvailable reloads when it is
     * called.
     */
    fun loadPages(pagesKey: String) {
        if (AppLog.isNetworkAvailable(requireContext()) || AppConfig.isOfflineEnabled) {
            binding!!.listView.showLoader(listConfig)
                viewModel.viewModelScope.launch {
                    viewModel.getAllPagesTask(pagesKey)
                }
            }
             else {
            monitorNetwork = true
            binding.listView.showNoInternetView()
            binding.listView.hideLoader()
        }
    }

    override fun onLeftButtonClicked(b: AMSTitleBar.LeftButton) {
        AppLog.log("Left button clicked")
        setTitleBarButton(b, this@PageListFragment)
    }

    /**
     * A page opens only if its id is in pageMap; a null id finds no entry, so the click is
     * ignored.
     */
    override fun onPageClicked(positionItem: AMSPageListValue) {

        val pageId = positionItem.id
        if (pageId != null) {
            if (!pageMap.containsKey(pageId)) return
        }
        val responseList = pageMap[pageId]
        if (responseList != null) {
            val pageDetailFragment = PageDetailFragment()
            val bundle = Bundle()
            val apiPageMap = apiData().pageMap
            if (apiPageMap.size == 0) {
                val weakPageMap = HashMap<String, GetAllPagesResponseList>()
                weakPageMap[pageId!!] = responseList
                apiData().pageMap = weakPageMap
            } else {
                apiPageMap[pageId!!] = responseList
            }
            // The detail screen receives only the id; the page itself is put into the shared
            // APIData.pageMap, which is set to a new map when it is still empty.
            bundle.putString("pageId", pageId)
            pageDetailFragment.arguments = bundle
            addFragment(pageDetailFragment)
        }

    }

    /**
     * Leaf pages and pages with an empty child list do nothing. Otherwise the children are parked
     * in APIData.pageItems, where the new nested instance reads them in onViewCreated, and the
     * clicked page's title becomes that instance's heading.
     */
    override fun onArrowClicked(positionItem: AMSPageListValue) {
        AppLog.log("Arrow clicked")
        val children = positionItem.children
        if (children == null) return
        if (!children.isEmpty()) {
            apiData().pageItems = children
            val pageListFragment = PageListFragment()
            val bundle1 = Bundle()
            bundle1.putBoolean("fromPages", true)
            bundle1.putString("postTitle", positionItem.title)
            pageListFragment.arguments = bundle1
            addFragment(pageListFragment)
        }
    }

    override fun onNetworkAvailable() {
        AppLogger.info("Base Library", "--------Page List Network monitor")
        reloadPages()
    }

    override fun onTimeout() {
        AppLog.log("Time out")
        reloadPages()
    }

    /**
     * resetView clears the list before loadPages runs; with a null pagesKey, as in a nested list,
     * neither happens.
     */
    override fun reloadPages() {
        if (pagesKey != null) {
            binding.listView.resetView()
            loadPages(pagesKey!!)
        }
    }

    /**
     * Builds the binding by hand: the layout root must be a FrameLayout, and a missing
     * custAllPagesView child raises a NullPointerException naming the resource.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): PageListBinding {
        val view = inflater.inflate(R.layout.fragment_page_list_compose, container, false)
        val listView = ViewBindings.findChildViewById(view, R.id.custAllPagesView) as AMSPageListComposeView?
        if (listView == null) {
            val resourceName = view.resources.getResourceName(R.id.custAllPagesView)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return PageListBinding(view as FrameLayout, listView)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun createRepository(): SplashRepository {
        return SplashRepository(
            ApiClientProvider.get(),
            database,
            networkManager
        )
    }


    /**
     * Rebuilds all page collections from scratch, keeps pages whose status contains "publish"
     * (case-sensitive), and stores the map in APIData before linking. Any failure, such as a
     * published page with a null id, is caught and printed, and the view is not updated.
     */
    private fun loadPagesFromJson(pagesValue: String) {
            try {
                val gson = Gson()
                val collectionType = object : TypeToken<Collection<GetAllPagesResponseList?>?>() {}.type
                val pages = gson.fromJson<Collection<GetAllPagesResponseList>>(pagesValue, collectionType)
                pageMap = HashMap()
                topLevelPages = ArrayList<AMSPageListValue>()
                flatPages = ArrayList<AMSPageListValue>()
                levelMap = HashMap<Int, ArrayList<AMSPageListValue>>()
                for (i in 0 until pages.size) {
                    val page = pages.elementAt(i)
                    // For three pages with statuses publish, draft and publish, only the first and
                    // third enter pageMap and the level lists.
                    if (page.status != null && page.status!!.contains("publish", false)) {
                        pageMap[page.id!!] = page
                        addPageToLevel(page, 0)
                    }
                }
                apiData().pageMap = pageMap
                linkChildPages()
                // Only level-0 pages are shown; deeper pages are reached through their parents'
                // children.
                val firstLevelPages = levelMap[0]
                if (firstLevelPages != null) {
                    for (page in firstLevelPages) {
                        flatPages.add(page)
                    }
                }
                binding.listView.showPageList(flatPages, listConfig, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }


    /**
     * Walks up from level 0 until it equals page.level, so a page with level 2 is stored after
     * calls with levels 0, 1 and 2, landing in levelMap[2] and topLevelPages. A page without a
     * level, or with a negative one, is left out.
     */
    fun addPageToLevel(page: GetAllPagesResponseList, level: Int) {
        try {
            val pageItem = AMSPageListValue()
            if (page.level != null && page.level == level) {
                pageItem.title = page.title
                pageItem.id = page.id
                pageItem.parent = page.parent
                topLevelPages.add(pageItem)
                var addList = ArrayList<AMSPageListValue>()
                try {
                    addList = if (levelMap.containsKey(level)) levelMap[level]!! else ArrayList<AMSPageListValue>()
                    addList.add(pageItem)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                levelMap[level] = addList
            } else if ((page.level ?: -1) > level) {
                addPageToLevel(page, level + 1)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works from the deepest level up to 1 and attaches each item to every item one level up whose
     * id equals its parent. For keys 0, 1 and 2 the loop visits level 2, then level 1. Items are
     * shared objects, so a level-2 item linked under a level-1 item is also reachable from the
     * level-0 root.
     */
    fun linkChildPages() {
        try {
            for (level in levelMap.size - 1 downTo 1) {
                val subLevelPages = levelMap[level]
                val previousLevelHash = levelMap[level - 1]!!
                for (pageItem in subLevelPages!!) {
                    AppLog.log("Level Parent ID------- ${pageItem.parent}")
                    val parentId = pageItem.parent
                    for (previousKey in previousLevelHash.indices) {
                        if (previousLevelHash[previousKey].id == parentId) {
                            val topPage = previousLevelHash[previousKey]
                            val topPageChildren = topPage.children
                            // Children lists are replaced rather than mutated: an existing list is
                            // copied with the item appended, and a null list becomes a single-item
                            // list.
                            if (topPageChildren != null) {
                                if (!topPageChildren.isEmpty()) {
                                    val addList = ArrayList<AMSPageListValue>()
                                    addList.addAll(topPageChildren)
                                    addList.add(pageItem)
                                    topPage.children = addList
                                }
                            } else {
                                topPage.children = listOf(pageItem)
                                previousLevelHash[previousKey] = topPage
                            }
                        }
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Resets listConfig and fills layout and colors only when cached settings with cms_settings
     * exist; otherwise the PageListConfig defaults stay.
     */
    fun applyListSettings() {
        listConfig = PageListConfig()

        val response = apiData().getSettings(requireContext())
        if (response != null && response.cms_settings != null) {
            val settings = response.cms_settings

            val layout = settings?.layout
            // layout-1 maps to list layout 2; layout-0 and any other value map to 1.
            if (layout == "layout-1") {
                listConfig.layout = "2"
            } else if (layout == "layout-0") {
                listConfig.layout = "1"
            } else {
                listConfig.layout = "1"
            }

            val backColor = settings?.backgroundColorObject
            listConfig.backgroundColor = AppConfig.parseColor(backColor?.app_data)

            val textColorObject = settings?.textColorObject
            val textPalette = AppConfig.parsePalette(textColorObject?.app_data)
            // Uses the first palette color, falling back to black when the palette is null or
            // has no colors.
            val colorItem = textPalette?.colors?.firstOrNull() ?: Color.BLACK
            listConfig.textColor = colorItem

            val tileBackColor = settings?.tileBackColorObject
            listConfig.tileBackColor = AppConfig.parseColor(tileBackColor?.app_data)
        }
    }


}
