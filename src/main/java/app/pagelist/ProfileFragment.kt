/*
 * Shows the signed-in or guest profile screen and routes its actions to other screens. On view
 * creation it loads cached settings, builds a ProfileScreenState in bindProfile and hands it to
 * the profile view, then observes logout, delete-account and profile-update results from its own
 * ProfileViewModel plus events from a ChangePasswordViewModel shared across the activity.
 * bindProfile runs again whenever the stored profile changes, so each render reads the current
 * cached profile. An expired session clears stored login keys, then either opens login or
 * re-renders as guest depending on the guest-browsing setting.
 */
package app.pagelist

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.util.Prefs
import app.util.UiHelpers
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.repository.ChangePasswordRepository
import app.k9cineblog.android.R
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse
import app.k9cineblog.android.ui.activities.HomeActivity
import app.language.LanguageUtils
import api.ApiClientProvider
import app.network.ApiResult
import base.BaseFragment
import app.ui.callback.LoginCallback
import app.ui.callback.ProfileActions
import app.ui.callback.ProfileCallback
import app.ui.callback.ProfileContent
import app.ui.callback.ProfileScreenState
import app.ui.callback.ProfileTitleBarListener
import app.ui.callback.TranslatedVersionCallback
import app.ui.databinding.FragmentProfileBinding
import app.ui.dialog.BottomSheetConfig
import app.ui.dialog.BottomSheetDialog
import app.ui.viewmodel.ChangePasswordViewModel
import app.ui.viewmodel.ProfileViewModel
import app.color.ColorConverter
import com.appmysite.baselibrary.profile.AMSProfileView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson

class ProfileFragment : BaseFragment<ProfileViewModel, FragmentProfileBinding, ChangePasswordRepository>(), ProfileActions {

    /**
     * Scoped to the activity, so events posted by other screens (profileChanged, userChanged,
     * navigateToLogin) reach this fragment; the JvmName stops the property's generated getter from
     * clashing with the private getProfileViewModel() below.
     */
    @get:JvmName("profileViewModelValue") private val profileViewModel: ChangePasswordViewModel by activityViewModels()

    private var settings: SettingsResponse? = null

    // Title handed to the post detail screen, replaced by its translation once available
    private var title: String? = null



    companion object {

        // @ Completely Unused Constant
        private const val NO_FLAG = 0

    }

    override fun getViewModelClass() = ProfileViewModel::class.java

    override fun createRepository() =
        ChangePasswordRepository(ApiClientProvider.get())

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentProfileBinding {

        // Manual view binding: missingId always holds the id of the lookup about to run, so the
        // exception names the first absent view; for example, if profile_view is found but
        // progress_bar is not, the message carries progress_bar's resource name.
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        var missingId = R.id.profile_view
        val profileView = ViewBindings.findChildViewById<AMSProfileView>(view, R.id.profile_view)
        if (profileView != null) {
            missingId = R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
            if (progressBar != null) {
                // The layout root must be a RelativeLayout or this cast throws.
                return FragmentProfileBinding(view as RelativeLayout, profileView, progressBar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Creates and stores the APIData singleton on first use; the same idiom recurs wherever
        // APIData is needed.
        settings = (APIData.instance
            ?: APIData().also { APIData.instance = it }).getSettings(requireContext())

        bindProfile()

        observeViewModel()

        // Raised by a 401 on logout as well as by other holders of the shared view model.
        getProfileViewModel().sessionExpired.observe(viewLifecycleOwner) {
            if (it != true) return@observe
            // Reset before acting so the event is handled once; LiveData would otherwise hand true
            // again to an observer registered after view recreation.
            getProfileViewModel().sessionExpired.value = false
            Prefs.removeNow(requireContext(), "isLoggedIn")
            Prefs.removeNow(requireContext(), "login_data")
            Prefs.removeNow(requireContext(), "user_profile_data")

            val guestBrowse =
                settings?.general1?.login_settings?.guest_browsing_allowed_bool
            // Null settings yield null, and null != 1, so without settings the login screen opens.
            if (guestBrowse != 1) {
                addFragment(LoginFragment())
            } else {
                // Guest browsing is allowed, so the screen is re-rendered as guest now that the
                // login keys are gone.
                bindProfile()
            }
        }
    }

    private fun observeViewModel() {

        val vm = viewModel

        vm.logoutData.observe(viewLifecycleOwner) { res ->
            when (res) {
                is ApiResult.Success -> {
                    getBinding().progressBar.visibility = View.GONE
                    // Set then cleared as a one-shot pulse: active observers see true, while later
                    // observers only get null.
                    getProfileViewModel().navigateToLogin.value = true
                    getProfileViewModel().navigateToLogin.value = null

                    val guestBrowse =
                        settings?.general1?.login_settings?.guest_browsing_allowed_bool
                    // With guest browsing allowed the user stays on this screen.
                    if (guestBrowse != 1) {
                        addFragment(LoginFragment())
                    }
                }
                is ApiResult.Failure -> {
                    getBinding().progressBar.visibility = View.GONE
                    // Only a 401 is treated as session loss; other failures just hide the spinner.
                    if (res.code == 401){
                        getProfileViewModel().navigateToLogin.value = true
                        getProfileViewModel().navigateToLogin.value = null

                        getProfileViewModel().sessionExpired.value = true //live data to notify UI
                    }
                }
                else -> getBinding().progressBar.visibility = View.GONE
            }
        }

        vm.deleteAccountData.observe(viewLifecycleOwner) { res ->
            getBinding().progressBar.visibility = View.GONE
            if (res is ApiResult.Success) {
                getProfileViewModel().navigateToLogin.value = true
                getProfileViewModel().navigateToLogin.value = null
                if (settings?.general1?.login_settings?.guest_browsing_allowed_bool != 1) {
                    addFragment(LoginFragment())
                }
            }
        }

        vm.profileUpdateData.observe(viewLifecycleOwner) { res ->
            when (res) {
                is ApiResult.Success -> {
                    // A success without a user neither saves nor rebinds.
                    res.data.user?.let { user ->
                        (APIData.instance
                            ?: APIData().also { APIData.instance = it }).saveUserProfile(
                            requireContext(), Gson().toJson(user)
                        )
                        bindProfile()
                    }
                }

                else -> {}
            }
        }

        // Both shared events simply trigger a full re-render from the cached profile.
        getProfileViewModel().profileChanged.observe(viewLifecycleOwner) {
            bindProfile()
        }

        getProfileViewModel().userChanged.observe(viewLifecycleOwner) {
            bindProfile()
        }
    }


    private fun bindProfile() {

        // The profile may be null (guest); every field read below falls back to empty text or
        // false.
        val profile = (APIData.instance ?: APIData().also { APIData.instance = it }).getProfileData(
            requireContext()
        )
        val user = profile?.user

        // Missing arguments count as not opened from the bottom bar, which gives a back button.
        val home = arguments?.getBoolean("fromBottom") ?: false
        val titleBarType = when {
            home -> {
                // When fromBottom is true the host must be HomeActivity, or this cast throws.
                val homeActivity = requireActivity() as HomeActivity
                if (homeActivity.isMenuEnabled()) AMSTitleBar.LeftButton.MENU else AMSTitleBar.LeftButton.NONE
            }

            else -> AMSTitleBar.LeftButton.BACK
        }

        // A non-empty postTitle argument replaces the default heading; an empty string keeps the
        // default.
        var postTitle = getString(R.string.profile_title_bar)
        arguments?.let { b ->
            if (b.containsKey("postTitle")) {
                val t = b.getString("postTitle")
                if (!t.isNullOrEmpty()) postTitle = t
            }
        }


        // Set synchronously so openPostDetail always has a value; if it is called before the
        // translation callback fires, the untranslated text is sent.
        title = getString(R.string.settings)
        LanguageUtils.downloadLanguageStaticModel(getString(R.string.settings)) {
            title = it
        }


        val bkmrk = UiHelpers.isEnabled(settings?.post_settings?.enableBookmarking)
        val binding = getBinding()
        val state = ProfileScreenState()

        state.leftButton = titleBarType
        state.listener = this
        // Login is offered unless the module is disabled in settings.
        state.showLogin =
            !UiHelpers.isEnabled(settings?.general1?.login_settings?.disable_login_signup_module)
        state.isLoggedIn = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES", Activity.MODE_PRIVATE
        ).getBoolean("isLoggedIn", false)

        state.isTablet = UiHelpers.isTablet(requireContext())
        state.showAddress =  false
        state.showOrders = false
        state.showRewards = false
        // Bookmarks need both a logged-in user and bookmarking enabled, e.g. logged in with
        // bookmarking off gives false.
        state.showBookmarks = state.isLoggedIn && bkmrk
        // A null user gives null == 0, which is false.
        state.isEmailAccount = user?.registerType == 0

        state.title = postTitle
        state.guestName = getString(R.string.guest)
        state.loginLabel = getString(R.string.login)
        // With no user this yields a single space, since both parts become empty strings.
        state.fullName = "${user?.firstName ?: ""} ${user?.lastName ?: ""}"
        state.email = user?.email_address ?: ""
        state.rewardsLabel = getString(R.string.rewards)
        state.rewardsPoints = "250 pts"
        state.wishlistLabel = getString(R.string.wishlist)
        state.ordersLabel = getString(R.string.orders)
        state.addressLabel = getString(R.string.address)
        state.changePasswordLabel = getString(R.string.title_change_password)
        state.logoutLabel = getString(R.string.logout)
        state.deleteAccountLabel = getString(R.string._deleteAccount)
        state.settingsLabel = getString(R.string.settings)
        state.chatLabel = getString(R.string.chat_with_us)
        state.bookmarkLabel = getString(R.string.bookmark)
        state.version = "Version 1.6.1"

        // Fill the profile view: title bar, compose content and version label
        val profileView = binding.profileView
        profileView.n.setTitleBarStaticHeading(state.title)
        profileView.n.setLeftButton(state.leftButton)
        profileView.n.setTitleBarListener(ProfileTitleBarListener(state))
        profileView.m.setContent(
            { ProfileContent(profileView, state) }
        )
        profileView.o.setTextColor(ColorConverter.toArgb(profileView.v))
        profileView.o.text = state.version
        // The version text is shown untranslated first; TranslatedVersionCallback receives the
        // translation later.
        LanguageUtils.downloadLanguageStaticModel(state.version, TranslatedVersionCallback(profileView))
    }

    override fun onTitleBarAction(b: AMSTitleBar.LeftButton) {
        setTitleBarButton(b, this)
    }

    override fun onStarted() {}

    override fun onResumed() {}


    override fun openLoginScreen() {

        // Only the value 1 blocks; null settings or any other value continue to the login screen.
        if (settings?.general1?.login_settings?.disable_login_signup_module == 1) return

        // Resets the shared view model's login flow before a new login screen is pushed.
        getProfileViewModel().resetLoginFlow()
        addFragment(LoginFragment())
    }

    override fun openPostDetail() {
        val fragment = PostDetailFragment()
        val bundle = Bundle()
        // Carries the possibly translated settings title set in bindProfile.
        bundle.putString("postTitle", title)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun openChat() {
        addFragment(ChatFragment())
    }
    override fun openBookmarks() {
        addFragment(BookmarkFragment())
    }

    override fun openChangePassword() {
        addFragment(ChangePasswordFragment())
    }

    override fun showLogoutConfirm(callback: ProfileCallback) {
        val loginData = (APIData.instance
            ?: APIData().also { APIData.instance = it }).getLoginData(requireContext())

        val bsd = BottomSheetDialog()
        // The bottom_sheet argument tells the dialog which action it confirms, logout here and
        // delete below.
        bsd.arguments = Bundle().apply { putString("bottom_sheet", "logout") }
        bsd.show(requireActivity().supportFragmentManager, bsd.tag)

        bsd.config = BottomSheetConfig().apply {
            title = getString(R.string.logout_title)
            message = getString(R.string.want_to_logout)
            cancelText = getString(R.string.cancel)
            confirmText = getString(R.string.logout)
        }

        // The listener receives the login data read before the dialog opened, together with the
        // caller's callback.
        bsd.listener = ProfileReloadAction(this, loginData, callback)
    }

    override fun showDeleteConfirm(callback: LoginCallback) {
        val loginData = (APIData.instance
            ?: APIData().also { APIData.instance = it }).getLoginData(requireContext())

        val bsd = BottomSheetDialog()
        bsd.arguments = Bundle().apply { putString("bottom_sheet", "delete") }
        bsd.show(requireActivity().supportFragmentManager, bsd.tag)

        bsd.config = BottomSheetConfig().apply {
            title = getString(R.string._deletetitle)
            message = getString(R.string._deletemessage)
            cancelText = getString(R.string.cancel)
            confirmText = getString(R.string.delete)
        }

        // Same flow as logout, but the callback is a LoginCallback wrapped in LoginReloadAction.
        bsd.listener = LoginReloadAction(this, loginData, callback)
    }

    override fun onDialogClosed() {
    }


    /**
     * Single accessor used throughout for the activity-scoped view model.
     */
    private fun getProfileViewModel(): ChangePasswordViewModel {
            return profileViewModel
    }


}
