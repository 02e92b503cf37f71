/*
 * Runs the change-password screen. It builds the binding by hand and fills a
 * ChangePasswordScreenState with texts and an 8-character minimum. That state goes to Compose
 * content inside AMSChangePasswordView, with this fragment registered as its actions. When the
 * form calls onSavePassword, the fragment hides the keyboard, shows the progress bar and starts
 * changePasswordTask on the ProfileViewModel scope. The outcome comes back only through the
 * passwordData observer registered in onViewCreated. That observer hides the progress bar, then
 * shows a toast, closes the screen, or flags session expiry on the activity-scoped
 * ChangePasswordViewModel.
 */
package app.pagelist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.util.UiHelpers
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import api.ApiService
import api.ApiClientProvider
import app.network.ApiResult
import base.BaseFragment
import app.databinding.ChangePasswordBinding
import app.k9cineblog.android.R
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.models.login.LoginData
import app.k9cineblog.android.network.models.userProfile.ProfileData
import app.repository.ChangePasswordRepository
import app.ui.changepassword.ChangePasswordActions
import app.ui.changepassword.ChangePasswordContent
import app.ui.changepassword.ChangePasswordScreenState
import app.ui.changepassword.TitleBarListener
import app.ui.viewmodel.changePasswordTask
import app.ui.viewmodel.ChangePasswordViewModel
import app.ui.viewmodel.ProfileViewModel
import app.constants.AppConstants
import com.appmysite.baselibrary.changePassword.AMSChangePasswordView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * The form is Compose content inside AMSChangePasswordView. The result comes back through
 * ProfileViewModel.passwordData, not through the launch call.
 */
class ChangePasswordFragment : BaseFragment<ProfileViewModel, ChangePasswordBinding, ChangePasswordRepository>(),
    ChangePasswordActions {

    /**
     * Activity-scoped, so a sessionExpired value set here can be seen by other fragments of the
     * same activity that use this view model after this fragment is removed.
     */
    private val changePasswordViewModel: ChangePasswordViewModel by activityViewModels()

    /**
     * Only currentPassword and newPassword reach the request; reenterNewPassword is received but
     * not read in this method.
     */
    override fun onSavePassword(
        currentPassword: String,
        newPassword: String,
        reenterNewPassword: String
    ) {
        // The keyboard is hidden only while both the view and the activity are attached; otherwise
        // this step is silently skipped.
        view?.let { v ->
            activity?.let { context ->
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        // Makes sure the shared APIData instance exists
        if (APIData.instance == null) {
            APIData.instance = APIData()
        }
        APIData.instance!!

        // May be null when no login is stored; the access token below then falls back to an empty
        // string.
        val login: LoginData? = APIData.instance.getLoginData(requireContext())

        // Stays visible until passwordData delivers a value; onChanged hides it for every result,
        // including null.
        getBinding().progressBar.visibility = View.VISIBLE

        val viewModel = getViewModel()

        // Request body keys; the re-entered password is not included.
        val params = HashMap<String, String>()
        params["old_password"] = currentPassword
        params["new_password"] = newPassword
        val accessToken = login?.access_token ?: ""

        // The launch result is discarded; the outcome arrives through passwordData, and the
        // coroutine belongs to the view model scope, not to this fragment's view lifecycle.
        viewModel.viewModelScope.launch(
            block = { viewModel.changePasswordTask(params, accessToken, AppConstants.masterToken) }
        )
    }

    /**
     * Forwards the pressed title-bar button, set to BACK in onViewCreated, to setTitleBarButton
     * with this fragment.
     */
    override fun onTitleBarAction(action: AMSTitleBar.LeftButton) {
        setTitleBarButton(action, this)
    }

    /**
     * Looks up both required children and throws NullPointerException naming the missing resource
     * when either is absent; a root that is not a RelativeLayout fails the cast.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ChangePasswordBinding {
        val inflatedView = inflater.inflate(
            R.layout.fragment_change_password, container, false
        )

        val changePasswordView = ViewBindings.findChildViewById<AMSChangePasswordView>(
            inflatedView, R.id.change_password_view
        ) ?: throw NullPointerException(
            "Missing required view with ID: ${inflatedView.resources.getResourceName(R.id.change_password_view)}"
        )

        val progressBar = ViewBindings.findChildViewById<ProgressBar>(
            inflatedView, R.id.progress_bar
        ) ?: throw NullPointerException(
            "Missing required view with ID: ${inflatedView.resources.getResourceName(R.id.progress_bar)}"
        )

        return ChangePasswordBinding(
            rootView = inflatedView as RelativeLayout,
            changePasswordView = changePasswordView,
            progressBar = progressBar
        )
    }

    override fun createRepository(): ChangePasswordRepository {
        return ChangePasswordRepository(
            ApiClientProvider.get()
        )
    }

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentBinding = getBinding()

        // passwordLengthMessage is formatted with 8 and minPasswordLength is also 8, so both must
        // change together.
        val state = ChangePasswordScreenState()
        state.actions = this
        state.title = getString(R.string.title_change_password)
        state.currentPasswordHint = getString(R.string.old_password)
        state.currentPasswordError = getString(R.string.enter_old_password_error)
        state.newPasswordHint = getString(R.string.new_password)
        state.newPasswordError = getString(R.string.new_password_error)
        state.passwordLengthMessage = getString(R.string.eight_character, 8)
        state.sameAsOldPasswordError = getString(R.string.old_new_same_password_error)
        state.reenterPasswordHint = getString(R.string.re_enter_new_password)
        state.reenterPasswordError = getString(R.string.re_enter_password_error)
        state.passwordsDidNotMatch = getString(R.string.passwords_did_not_match)
        state.saveButtonText = getString(R.string.save)
        state.minPasswordLength = 8

        val changePasswordView = currentBinding.changePasswordView
        val titleBar = changePasswordView.amsTitleBar
        titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        titleBar.setTitleBarStaticHeading(state.title)
        titleBar.setTitleBarListener(TitleBarListener(state))
        changePasswordView.composeView.setContent {
            ChangePasswordContent(changePasswordView, state)
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        getViewModel().passwordData.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                // A null value matches neither branch below; only the progress bar is hidden.
                val passwordData = value as ApiResult<*>?
                val currentBinding = getBinding()
                currentBinding.progressBar.visibility = View.GONE

                // On success with a null message, no toast is shown and the screen stays open.
                if (passwordData is ApiResult.Success<*>) {
                    (passwordData.data as ProfileData).message?.let {
                        UiHelpers.showToast(
                            this@ChangePasswordFragment,
                            it,
                            false
                        )
                        removeFragment(this@ChangePasswordFragment)
                    }
                } else if (passwordData is ApiResult.Failure<*>) {
                    // A 401 closes this screen first, then sets sessionExpired so activity-scoped
                    // observers can react.
                    if (passwordData.code == 401) {
                        // Session is no longer valid
                        removeFragment(this@ChangePasswordFragment)
                        changePasswordViewModel.sessionExpired.value = true
                    } else if (passwordData.errorMessage.isNotEmpty()) {
                        UiHelpers.showToast(
                            this@ChangePasswordFragment,
                            passwordData.errorMessage,
                            false
                        )
                    } else {
                        passwordData.errorBody?.message?.let {
                            UiHelpers.showToast(
                                this@ChangePasswordFragment,
                                it,
                                false
                            )
                        }
                    }
                }
            }
        })
    }
}
