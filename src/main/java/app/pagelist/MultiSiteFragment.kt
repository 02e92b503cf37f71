/*
 * Shows the stores linked through the app's multisite settings and switches the app to the store
 * the user taps. onViewCreated sets up the title bar and background from the fragment arguments,
 * then turns the connected stores in the APIData settings into MultiSiteItem rows and map marker
 * data for AMSMergeComposeView. The view reports taps back through MergeAppListener.onItemClick.
 * That method writes the picked store's credentials to Prefs and AppConstants, drops the master
 * token, clears local data, reloads APIData and adds a SplashFragment. The itemClicked flag is
 * shared between taps, so only one switch can run at a time.
 */
package app.pagelist

import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.util.Prefs
import androidx.viewbinding.ViewBindings
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.MainApplication
import app.k9cineblog.android.R
import app.k9cineblog.android.base.AppDatabase
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.ui.activities.HomeActivity
import app.language.LanguageUtils
import app.language.RtlFlags
import app.language.ThemeColors
import app.ui.viewmodel.SplashViewModel
import app.constants.AppConstants
import base.BaseFragment
import common.AppConfig
import app.util.AppLog
import com.appmysite.baselibrary.mergeapp.AMSMergeComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import app.databinding.MultiSiteBinding
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.color.ColorConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mergeapp.MapMarkersData
import app.mergeapp.MergeAppListener
import app.mergeapp.model.MultiSiteItem
import java.util.Locale

/**
 * Lists the connected multisite stores and switches the app to the store the user picks.
 */
class MultiSiteFragment : BaseFragment<SplashViewModel, MultiSiteBinding, SplashRepository>(), MergeAppListener, TitleBarListener {
    /**
     * Assigned from the binding at the start of onViewCreated, before the listener is registered;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var amsMergeApp: AMSMergeComposeView
    /**
     * Becomes true on the first accepted tap and stays true after a successful switch, so later
     * taps on this fragment instance are ignored.
     */
    private var itemClicked = false

    /**
     * Called by the merge view with the tapped row. With a network it stores the row's credentials
     * and restarts loading through the splash fragment; without one it only shows a toast.
     */
    override fun onItemClick(item: MultiSiteItem) {
        if (AppLog.isNetworkAvailable(requireContext())) {

            // Only the first tap runs the switch, so a double tap cannot start two switches;
            // itemClicked is set back to false only when the switch fails.
            if (!itemClicked) {
                itemClicked = true
                // A null clientId or secret throws at its first !! before anything is stored; the
                // catch below prints it.
                try {
                    // Records the picked store's client id, its secret and the multiSite marker in
                    // Prefs before anything in memory changes.
                    Prefs.putString(
                        requireContext(),
                        item.clientId!!,
                        "client_id")
                    Prefs.putString(
                        requireContext(),
                        item.secret!!,
                        "client_secret")
                    Prefs.putString(
                        requireContext(),
                        "1",
                        "multiSite")
                    // The site url is used as the name, the app name when there is no url
                    var mergeAppName = item.siteUrl ?: item.appName
                    // An empty siteUrl also falls back, not only a null one: siteUrl "" with
                    // appName "Shop" gives "Shop", and both null give "".
                    if (item.siteUrl.isNullOrEmpty()) {
                        mergeAppName = item.appName ?: ""
                    }
                    Prefs.putString(
                        requireContext(),
                        mergeAppName ?: "",
                        "MergeAppName")
                    // The stored copy and the in-memory copy of the master token are both cleared,
                    // so neither still holds the token issued for the previous store.
                    val mainApplication = requireActivity().applicationContext as MainApplication
                    mainApplication.preferences.remove("masterToken")
                    AppConstants.masterToken = ""

                    val sharedPreferences =
                        requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    // apply writes the flag in the background; any later read in this process
                    // still sees the new value at once.
                    editor.putBoolean("multisite_selected", true)
                    editor.apply()

                    // The in-memory credentials are set only after every Prefs write above has
                    // succeeded.
                    AppConstants.clientId = item.clientId!!
                    AppConstants.clientSecret = item.secret!!
                    AppLog.isSiteChanged = true

                    if (AppConfig.clearDatabaseOnSiteChange) {
                        // This coroutine is not tied to the fragment, and this method does not
                        // wait for it, so the tables may still be clearing while the splash
                        // fragment is added.
                        CoroutineScope(Dispatchers.IO).launch {
                            val db = AppDatabase.getDatabase(requireContext())
                            db.clearAllTables()
                        }
                    }

                    // Exceptions thrown inside a launched coroutine cannot reach the outer catch,
                    // so they are caught here.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            LanguageUtils.clearDatabase()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Makes sure an instance exists before reload runs with the new credentials.
                    if (APIData.instance == null) {
                        APIData.instance = APIData()
                    }
                    APIData.instance ?: APIData()
                    APIData.reload(requireContext())

                    // The progress bar shows while the splash fragment with FromSkip set to true
                    // takes over loading.
                    binding.progressBarMerge.visibility = View.VISIBLE
                    val bundle = Bundle()
                    bundle.putBoolean("FromSkip", true)
                    val fragment = SplashFragment()
                    fragment.arguments = bundle
                    addFragment(fragment)
                } catch (e: Exception) {
                    // A failed switch lets the next tap try again.
                    itemClicked = false
                    e.printStackTrace()
                }
            }
        } else {
            // Show a message to the user indicating that the network is offline
            val networkOfflineString = getString(R.string.network_offline)

            // The toast shows the text that the callback passes back, not networkOfflineString
            // itself.
            LanguageUtils.downloadLanguageStaticModel(networkOfflineString) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the binding by hand. id is updated before each lookup, so when a view is missing it
     * names that view: if heading is absent, id is R.id.heading and the exception message reports
     * it. The root is cast to FrameLayout.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): MultiSiteBinding {
        val view = inflater.inflate(R.layout.fragment_multi_site, container, false)
        var id = R.id.ams_merge_app
        val mergeApp = ViewBindings.findChildViewById<AMSMergeComposeView>(view, R.id.ams_merge_app)
        if (mergeApp != null) {
            id = R.id.heading
            val heading = ViewBindings.findChildViewById<TextView>(view, R.id.heading)
            if (heading != null) {
                id = R.id.mergeRel
                val mergeRel = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.mergeRel)
                if (mergeRel != null) {
                    id = R.id.progressBarMerge
                    val progressBarMerge = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBarMerge)
                    if (progressBarMerge != null) {
                        id = R.id.title_bar
                        val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.title_bar)
                        if (titleBar != null) {
                            return MultiSiteBinding(view as FrameLayout, mergeApp, heading, mergeRel, progressBarMerge, titleBar)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun createRepository(): SplashRepository {
        // The repository gets the client built by helper; its other two arguments are passed as
        // null.
        return SplashRepository(helper.buildClient(), null, null)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        amsMergeApp = binding.amsMergeApp
        // The heading text is the fixed string "Site" and is not read from resources.
        binding.titleBar.setTitleBarHeading("Site")
        binding.titleBar.setTitleBarListener(this)

        // Inside HomeActivity the bottom bar is hidden and the toolbar refreshed while the store
        // list is shown.
        if (requireActivity() is HomeActivity) {
            (requireActivity() as HomeActivity).setBottomBarVisibility(
                View.GONE
            )
            (requireActivity() as HomeActivity).refreshToolbar()
        }

        // For fromBottom true the left button is MENU or NONE, depending on isMenuEnabled. For
        // false it is BACK. If the key is absent, the button is left unchanged. If the activity is
        // not a HomeActivity, the cast throws and the empty catch leaves the button unchanged.
        try {
            arguments?.let {
                if (it.containsKey("fromBottom")) {
                    val fromBottom = it.getBoolean("fromBottom")
                    if (fromBottom) {
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.MENU)
                        } else {
                            binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.NONE)
                        }
                    } else {
                        binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
                    }
                }
            }

        } catch (e: Exception) {
        }
        // fromStart stays null when there are no arguments or the key is absent; any failure while
        // reading it is ignored.
        var fromStart: Boolean? = null
        try {
            fromStart = if (arguments != null && arguments!!.containsKey("fromStart")) {
                arguments!!.getBoolean("fromStart")

            } else null
        } catch (e: Exception) {
        }

        // Only when fromStart is present are the heading and title bar hidden. In dark mode the
        // background is darkBackgroundColor for true and darkSurfaceColor for false; in light mode
        // both use lightBackgroundColor.
        if (fromStart != null) {
            try {
                if (fromStart) {
                    binding.heading.visibility = View.GONE
                    binding.heading.setTextColor(ColorConverter.toArgb(ThemeColors.textColor()))
                    binding.mergeRel.setBackgroundColor(
                        ColorConverter.toArgb(
                            if (ThemeColors.themeMode == RtlFlags.ThemeMode.DARK) ThemeColors.darkBackgroundColor else ThemeColors.lightBackgroundColor
                        )
                    )
                    binding.titleBar.visibility = View.GONE
                } else {
                    binding.mergeRel.setBackgroundColor(
                        ColorConverter.toArgb(
                            if (ThemeColors.themeMode == RtlFlags.ThemeMode.DARK) ThemeColors.darkSurfaceColor else ThemeColors.lightBackgroundColor
                        )
                    )
                    binding.heading.visibility = View.GONE
                    binding.titleBar.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }

        // The listener is registered before any data is set, so taps on the rows reach
        // onItemClick.
        amsMergeApp.setMergeAppListener(this)

        // Lets MainActivity know that the splash screen was skipped for this screen.
        if (activity is MainActivity)
            (activity as MainActivity).onSplashSkipped()

        if (APIData.instance == null)
            APIData.instance = APIData()

        val settingsResponse = (APIData.instance ?: APIData()).getSettings(requireContext())

        // Any null step in the settings chain, or null settings, gives null, and then nothing is
        // listed.
        val multisiteConnectedStores = if(settingsResponse != null) settingsResponse.billing?.subscription_add_ons?.multisite_support_feature?.data?.multisite_connected_stores ?: null else null

        if (multisiteConnectedStores != null && !multisiteConnectedStores.isNullOrEmpty()) {

            val multisite_connected_stores = multisiteConnectedStores.toMutableList()

            var isShowOnEveryLaunch = 0

            // A single store never turns the flag on. With two or more, it turns on only if some
            // parent store has showOnEveryLaunch set to 1.
            if (multisite_connected_stores.size > 1) {
                for (i in multisite_connected_stores.indices) {
                    val multisite_connected_store = multisite_connected_stores[i]
                    if (multisite_connected_store.is_parent != null &&
                        multisite_connected_store.is_parent == 1 &&
                        multisite_connected_store.showOnEveryLaunch != null &&
                        multisite_connected_store.showOnEveryLaunch == 1
                    ) {
                        isShowOnEveryLaunch = 1
                    }
                }
            }

            // Only "multisite" true is written here; when the flag is 1, nothing is stored and the
            // existing value is kept.
            if(isShowOnEveryLaunch == 0) {
                val sharedPreferences =
                    requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putBoolean("multisite", true)
                editor.apply()
            }

            val multiSiteList = mutableListOf<MultiSiteItem>()

            for (i in multisiteConnectedStores.indices) {
                val item = MultiSiteItem()
                item.clientId = multisiteConnectedStores[i].client_id
                item.secret = multisiteConnectedStores[i].secret
                item.countryIso = multisiteConnectedStores[i].country_iso

                item.countryName = multisiteConnectedStores[i].country_name

                item.appName = multisiteConnectedStores[i].app_name

                item.isParent = multisiteConnectedStores[i].is_parent

                item.showAppIcon = multisiteConnectedStores[i].show_app_icon

                item.showAppName = multisiteConnectedStores[i].show_app_name

                item.showCountryFlag = multisiteConnectedStores[i].show_country_flag

                item.showCountryName = multisiteConnectedStores[i].show_country_name

                item.showSiteUrl = multisiteConnectedStores[i].show_site_url

                // A null app_id turns into the text "null" through the string template.
                item.appId = "${multisiteConnectedStores[i].app_id}"

                item.isSelected = false
                // Only a site_url starting with "http" (which covers "https") is kept, without its
                // scheme; otherwise siteUrl stays null and onItemClick falls back to the app name.
                if (multisiteConnectedStores[i].site_url != null && multisiteConnectedStores[i].site_url!!.isNotEmpty() && multisiteConnectedStores[i].site_url!!.startsWith(
                        "http")
                ) {
                    var url = multisiteConnectedStores[i].site_url!!
                    url = url.replace("https://", "")
                    url = url.replace("http://", "")

                    item.siteUrl = url

                }

                // The flag URL is flag_url plus the lower-cased ISO code plus ".png", so "FR"
                // becomes "fr.png". A null flag_url is written as "null" at the start. When
                // neither the flag nor the icon is shown, imageUrl keeps its default.
                if (multisiteConnectedStores[i].show_country_flag == 1) {
                    val flag: String =
                        "${settingsResponse?.aws_directory?.countriesFlagUrl?.flag_url}" +
                                multisiteConnectedStores[i].country_iso?.lowercase(Locale.getDefault()) + ".png"

                    item.imageUrl = flag

                } else {
                    if (multisiteConnectedStores[i].show_app_icon == 1) {
                        // The icon URL joins aws_url, the store's user_id and app_id, the appIcon
                        // directory and the lower-cased image name; any null part is written as
                        // "null".
                        item.imageUrl =
                            settingsResponse?.aws_url + '/' + multisiteConnectedStores[i].user_id + '/' +
                                    multisiteConnectedStores[i].app_id + '/' +
                                    settingsResponse?.aws_directory?.appIcon?.display + multisiteConnectedStores[i].app_icon_image?.lowercase(Locale.getDefault())
                    }

                }

                multiSiteList.add(item)

                // This block sits inside the per-store loop, so the marker data is built again
                // from every store on each pass. setMergeAppData is called once per store with the
                // rows added so far, and only the last call carries the full list.
                val mapMarkersData = MapMarkersData()

                if (!multisiteConnectedStores.isNullOrEmpty()) {
                    multisiteConnectedStores.forEach {
                        // Title, showLocations, showDistance and layout come from the parent
                        // store. "layout-1" maps to 1 and any other value to 0; when there are
                        // several parents, the last one wins.
                        if (it.is_parent != null && it.is_parent == 1) {
                            if (!it.title.isNullOrEmpty())
                                mapMarkersData.title = it.title!!

                            mapMarkersData.showLocations = it.showLocations != null && it.showLocations == 1
                            mapMarkersData.showDistance = it.showDistance != null && it.showDistance == 1

                            mapMarkersData.layout = if (it.layout == "layout-1") 1 else 0

                        }
                        // The parent's showLocations decides for every store, wherever the parent
                        // is listed.
                        if (multisiteConnectedStores.any { p -> p.is_parent == 1 && p.showLocations == 1 }) {
                            val mapCoordinates = it.mapCoordinates
                            // A marker is made only when both coordinates are present. The image
                            // URL uses the settings' own aws_url, user_id and app_id. Missing
                            // colors default to "#FF4848" for the selected state and "#838383"
                            // otherwise.
                            if (mapCoordinates != null && mapCoordinates.latitude != null && mapCoordinates.longitude != null) {
                                val mapMarker = MapMarkersData.MapMarker(
                                    it.is_parent ?: -1,
                                    it.mapCoordinates?.latitude ?: 0.0,
                                    it.mapCoordinates?.longitude ?: 0.0,
                                    it.app_name ?: "",
                                    it.country_name ?: "",
                                    "${it.app_id}",
                                    if(!it.locationMarkerImage.isNullOrEmpty()) "${settingsResponse?.aws_url}/${settingsResponse?.user_id}/${settingsResponse?.app_id}/" +
                                            "${settingsResponse?.aws_directory?.icons?.flaticon}${it.locationMarkerImage}" else "",
                                    "${it.selectedLocationMarkerColorObject?.app_data?.colors?.firstOrNull()?.hex ?: "#FF4848"}",
                                    "${it.locationMarkerColorObject?.app_data?.colors?.firstOrNull()?.hex ?: "#838383"}",
                                    it.isBlackIcon ?: 0
                                )
                                // If markers is null, the marker is dropped without error.
                                mapMarkersData.markers?.add(mapMarker)
                            }

                        }

                    }
                }

                amsMergeApp.setMergeAppData(
                    multiSiteList.toMutableList(),
                    mapMarkersData
                )

            }

        }

    }

    /**
     * Search, menu, right button and back callbacks from the title bar do nothing on this screen.
     */
    override fun onSearchTextChanged(textValue: String) {
    }

    override fun onTitleBarLeftButton(buttonType: AMSTitleBar.LeftButton) {
        // The left button is handled by BaseFragment.setTitleBarButton for this fragment.
        setTitleBarButton(buttonType,this)
    }

    override fun onTitleBarMenuButton() {
    }

    override fun onTitleBarRightButton(buttonType: AMSTitleBar.RightButton) {
    }

    override fun onTitleBarBack() {
    }

    /**
     * Inside HomeActivity the fragment is removed and the previous one shown; otherwise the back
     * stack is popped. Any exception is printed and back handling stops there.
     */
    override fun handleBackPress() {
        try {
            if(requireActivity() is HomeActivity) {
                (requireActivity() as HomeActivity).removeFragment(this)
                (requireActivity() as HomeActivity).showPreviousFragment()
            }else{
                requireActivity().supportFragmentManager.popBackStack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
