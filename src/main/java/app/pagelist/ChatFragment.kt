/*
 * Hosts a chat view inside HomeActivity and sets it up from the app's settings. Once the view is
 * created, the title bar and arguments are read and the network is checked. loadChatSettings then
 * turns the active customer-support modules into a ChatConfig and hands it to the chat view, with
 * this fragment as its event listener. setChatVisible switches between the chat view and a
 * placeholder image whenever loading fails or an error is reported. The bottom bar of HomeActivity
 * stays hidden while this fragment is shown and is made visible again on some exits, and activity
 * results are passed on to the chat view.
 */
package app.pagelist

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import api.ApiClientProvider
import api.ApiService
import app.k9cineblog.android.R
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.settingsResponse.CustomerSupportModules
import app.k9cineblog.android.ui.activities.HomeActivity
import base.BaseFragment
import base.BaseRepository
import chat.ChatConfig
import chat.ChatEventsListener
import app.color.ColorConverter
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.chatlibrary.AMSChatViewImpl
import databinding.ChatBinding
import app.language.ThemeColors
import logging.AppLogger
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import common.AppConfig
import app.util.AppLog
import app.ui.viewmodel.SplashViewModel
import androidx.viewbinding.ViewBindings

class ChatFragment : BaseFragment<SplashViewModel, ChatBinding, SplashRepository>(), View.OnKeyListener, ChatEventsListener,
    TitleBarListener {

    /**
     * Read from the "fromBottom" argument. It decides whether back removes this fragment or
     * navigates back from the tab, and which left button the title bar gets.
     */
    var fromBottom: Boolean = false
    /**
     * Set from the binding in onViewCreated and null before that, so any call that forces it
     * non-null needs the view to exist.
     */
    var chatView: AMSChatViewImpl? = null
    /**
     * Starts at 1 and is only overwritten by an active module, so it keeps its last value across
     * repeated loads.
     */
    var chatType: Int = 1
    var supportModules: CustomerSupportModules? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any callback still held in backCallback is removed before a new one replaces it, so only
        // the latest one is kept.
        backCallback?.remove()
        backCallback = (
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Failures while leaving are only printed, and the fragment then stays in
                    // place.
                    try {
                        chatView?.e()
                        // Not opened from the bottom bar: show the bar again
                        // and remove this fragment; otherwise go back from the tab.
                        if (!fromBottom) {
                            (requireActivity() as HomeActivity).setBottomBarVisibility(View.VISIBLE)
                            (requireActivity() as HomeActivity).removeFragment(this@ChatFragment)
                        } else {
                            (requireActivity() as HomeActivity).navigateBackFromTab()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): ChatBinding {
        // The binding is built by hand: the root FrameLayout is passed both as the root and as the
        // chat container.
        val view = inflater.inflate(
            R.layout.fragment_custom_chat, container, false
        )
        val layout = view as FrameLayout

        // Remembers which required view was missing for the error message
        var missingId = R.id.chatwebview
        val chatWebView = ViewBindings.findChildViewById(view, R.id.chatwebview) as AMSChatViewImpl?
        if (chatWebView != null) {
            // missingId moves ahead before each lookup, so the error names the first view that is
            // absent. For example, if the chat view is found but img_no_blog is not, the message
            // names img_no_blog.
            missingId = R.id.img_no_blog
            val noBlogImage = ViewBindings.findChildViewById(view, R.id.img_no_blog) as ImageView?
            if (noBlogImage != null) {
                missingId = R.id.title_bar_chat
                val titleBar = ViewBindings.findChildViewById(view, R.id.title_bar_chat) as AMSTitleBar?
                if (titleBar != null) {
                    return ChatBinding(layout, layout, chatWebView, noBlogImage, titleBar)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onSearchClosed() {
    }

    override fun onSearchTextChanged(str: String) {
    }

    override fun showLoader() {
        try {
            // requireActivity throws when the fragment is detached, so the loader is only touched
            // while the fragment is added.
            if (isAdded)
                (requireActivity() as HomeActivity).showProgress()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideLoader() {
        try {
            if (isAdded)
                (requireActivity() as HomeActivity).hideProgress()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun launchIntentForResult(intent: Intent?) {
        // A null intent throws here; the result comes back through onActivityResult.
        startActivityForResult(intent!!, 32)
    }

    override fun onChatPageLoaded() {
    }

    override fun onChatClosed() {
    }

    override fun onChatPageStarted() {

    }

    override fun onChatError(s: String) {
        AppLog.debug("Inside error")
        // An error from the chat view swaps it for the no-data placeholder.
        setChatVisible(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debug("Inside the Activity Chat ----------------")
        // Every result is passed on to the chat view, whatever its request code or result code,
        // and chatView must already be set.
        chatView!!.d(data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // chatView is taken from the binding first so that the later loading steps can use it.
        chatView = getBinding().chatwebview
        getBinding().chatContainer.setBackgroundColor(ColorConverter.toArgb(ThemeColors.backgroundColor()))
        // If the title bar setup throws, the chat is hidden and no loading is started.
        try {
            AppLogger.logDebug("ChatWebView", "OnViewCreate")
            getBinding().titleBarChat.setTitleBarStaticHeading(getString(R.string.chat_with_us))
            getBinding().titleBarChat.setTitleBarListener(this)
            // Errors while reading the arguments are only printed, and loading still goes ahead.
            try {
                // The bottom bar stays hidden while chat is open.
                if (isAdded) (requireActivity() as HomeActivity).setBottomBarVisibility(View.GONE)
                val bundle = arguments
                if (bundle != null && bundle.containsKey("fromBottom")) {
                    fromBottom = bundle.getBoolean("fromBottom")
                    // When opened from the bottom bar, the left button becomes the menu button if
                    // the activity has a menu, and no button otherwise.
                    if (fromBottom && isAdded)
                        if ((requireActivity() as HomeActivity).isMenuEnabled())
                            getBinding().titleBarChat.setLeftButton(AMSTitleBar.LeftButton.MENU)
                        else
                            getBinding().titleBarChat.setLeftButton(AMSTitleBar.LeftButton.NONE)
                }

                if (bundle != null && bundle.containsKey("postTitle")) {
                    val title = bundle.getString("postTitle")
                    // A non-empty postTitle replaces the static chat heading set above; null or
                    // empty keeps it.
                    if (!title.isNullOrEmpty())
                        getBinding().titleBarChat.setTitleBarHeading(title)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setChatVisible(false)
            return
        }

        try {
            // The window pans instead of resizing when the soft keyboard opens.
            requireActivity().window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

            checkNetworkAndLoad()
        } catch (e: Exception) {
            e.printStackTrace()
            setChatVisible(false)
        }
    }

    fun checkNetworkAndLoad() {
        try {
            if (AppLog.isNetworkAvailable(requireContext()))
                loadChatSettings()
            else {
                // setChatVisible(false) sets the no-data image, so the no-internet image has to be
                // set afterwards to be the one shown.
                setChatVisible(false)
                getBinding().imgNoBlog.setImageResource(ThemeColors.getNoInternetImage())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setChatVisible(false)
        }
    }

    fun loadChatSettings() {
        try {
            // The chat view is shown up front. Any exception below, including a null settings
            // response, hides it again.
            setChatVisible(true)
            if (APIData.instance == null)
                APIData.instance = APIData()
            val appConfig = APIData.instance ?: APIData()
            val settingsResponse = appConfig.getSettings(requireContext())!!
            // Modules are read only when both billing and its subscription add-ons are present;
            // otherwise supportModules is null and no module is applied.
            supportModules = if (settingsResponse.billing != null &&
                settingsResponse.billing!!.subscription_add_ons != null
            ) {
                settingsResponse.billing!!.subscription_add_ons!!.customer_support_modules
            } else {
                null
            }

            // Holds the chat URL or the chat script, whichever module is active
            var customChatSource: String? = null
            var userSafeId: String? = null
            var appId: String? = null
            var signKey: String? = null
            var key: String? = null

            if (supportModules != null && supportModules!!.getData() != null && supportModules!!.getData()!!.size > 0) {
                // Every active module is applied in list order, so a later one overrides chatType
                // and the fields it sets, while other fields keep earlier values. For example, an
                // active custom_url followed by an active livechat gives chatType 4, with the URL
                // still in customChatSource and the licence id in userSafeId.
                for (i in 0 until supportModules!!.getData()!!.size) {
                    // A module counts as active when its status reads "1" (in any letter case),
                    // its name is not empty and it has module data.
                    if (supportModules!!.getData()!![i].getModule_status() != null &&
                        supportModules!!.getData()!![i].getModule_status()
                            .toString()
                            .equals("1", true) &&
                        !supportModules!!.getData()!![i].getModule()
                            .isNullOrEmpty() &&
                        supportModules!!.getData()!![i].getModule_data() != null
                    ) {
                        val moduleData = supportModules!!.getData()!![i].getModule_data()
                        val module = supportModules!!.getData()!![i].getModule()
                            .toString()
                        // Chat type codes: 1 URL, 3 script, 4 LiveChat, 5 Zendesk, 6 Intercom
                        if (module == "custom_script") {
                            chatType = 3
                            // A missing script (or URL, below) stays null, so the chat view
                            // shows no data.
                            customChatSource = moduleData?.getModule_script()
                        } else if (module == "tawkto" ||
                            module == "custom_url"
                        ) {
                            chatType = 1
                            customChatSource = moduleData?.getModule_url()
                        } else if (module == "livechat") {
                            chatType = 4
                            userSafeId = moduleData?.getModule_licence_id()
                        } else if (module == "zendesk") {
                            key = moduleData?.getModule_account_key()
                            chatType = 5
                        } else if (module == "intercom") {
                            appId = moduleData!!.getAndroid_app_id()
                            signKey = moduleData.getAndroid_api_key()
                            chatType = 6
                        } else {

                            // Any other module name is treated as a URL chat.
                            chatType = 1

                            customChatSource = moduleData?.getModule_url()
                        }
                    }
                }
            }

            // The shared config's chat type is updated only when chatType is nonzero.
            if (chatType != 0)
                ChatConfig.Current.chatType = chatType

            ChatConfig.Current.licenceId = userSafeId

            ChatConfig.Current.accountKey = key

            ChatConfig.Current.chatScript = customChatSource

            // The same source string fills both the script and the URL slot, whichever module
            // supplied it.
            ChatConfig.Current.chatUrl = customChatSource

            val chatConfig = ChatConfig(
                ChatConfig.Current.chatType,
                customChatSource,
                customChatSource,
                userSafeId,
                key,
                appId,
                signKey,
            )

            // Config, listener and navigation height are set on the chat view before the final
            // call with the context and activity.
            chatView!!.setChatConfig(chatConfig)
            chatView!!.setChatEventsListener(this)
            chatView!!.setNavigationHeight(AppConfig.navigationBarHeight)
            chatView!!.a(requireContext(), requireActivity())

        } catch (e: Exception) {
            setChatVisible(false)
            e.printStackTrace()
        }
    }

    /**
     * The chat view and the placeholder are always shown opposite each other. Hiding the chat also
     * resets the placeholder to the no-data image.
     */
    fun setChatVisible(visible: Boolean) {
        if (visible) {
            getBinding().chatwebview.visibility = View.VISIBLE
            getBinding().imgNoBlog.visibility = View.GONE
        } else {
            getBinding().chatwebview.visibility = View.GONE
            getBinding().imgNoBlog.visibility = View.VISIBLE
            getBinding().imgNoBlog.setImageResource(ThemeColors.getNoDataImage())
        }
    }

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        // Only the back button makes the bottom bar visible again; every button, back included, is
        // then passed to setTitleBarButton.
        if (button == AMSTitleBar.LeftButton.BACK) {
            (requireActivity() as HomeActivity).setBottomBarVisibility(View.VISIBLE)
        }
        setTitleBarButton(button, this)
    }

    override fun onTitleBarRightButton(rightButton: AMSTitleBar.RightButton) {
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun createRepository(): SplashRepository {
        val apiService = ApiClientProvider.get()
        // The repository gets the API service from ApiClientProvider and null for its other two
        // arguments.
        return SplashRepository(apiService, null, null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time this fragment becomes visible again, the activity's overlay view is hidden if
        // it exists.
        if (!hidden)
            (requireActivity() as HomeActivity).overlayView?.visibility = View.GONE
    }

    override fun onResume() {
        // The bottom bar is hidden again on every resume, not only when the view is first created.
        super.onResume()
        AppLogger.logDebug("ChatWebView", "OnResume")
        (requireActivity() as HomeActivity).setBottomBarVisibility(View.GONE)
    }

    /**
     * Repeats the final chat view call with the current context and activity without reloading the
     * settings; errors are only printed.
     */
    fun reattachChatView() {
        try {
            chatView?.a(requireContext(), requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning false leaves every key event unconsumed.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean = false
}
