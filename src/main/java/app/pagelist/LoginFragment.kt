/*
 * Wires the login form to LoginViewModel. A tap shows the progress bar and sends the master token
 * with the trimmed email and the password. Both loginState observers receive every value set on
 * it, including the one handleLoginSuccess sets from outside. sharedViewModel is activity-scoped,
 * so its loginCompleted and userChanged values reach the other screens of the activity.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import api.ApiClientProvider
import app.constants.AppConstants
import app.k9cineblog.android.R
import app.k9cineblog.android.network.models.login.LoginData
import app.network.ApiResult
import app.repository.ChangePasswordRepository
import app.ui.databinding.FragmentLoginBinding
import app.ui.viewmodel.ChangePasswordViewModel
import app.ui.viewmodel.LoginViewModel
import base.BaseFragment

/**
 * The login screen: email, password and a login button. LoginResultObserver shows failures and
 * hands a success on as the login state, which LoginSuccessObserver stores (then leaves the screen)
 * and LoginStateObserver reports to the other screens.
 */
class LoginFragment : BaseFragment<LoginViewModel, FragmentLoginBinding, ChangePasswordRepository>() {

    /**
     * The delegated property gets a JVM getter whose default name would clash with
     * getSharedViewModel() below; the annotation renames that getter.
     */
    @get:JvmName("sharedViewModelValue")
    private val sharedViewModel: ChangePasswordViewModel by activityViewModels()

    /** True when opened as a bottom tab ("fromBottom" argument). */
    val fromBottom: Boolean
        get() = arguments?.getBoolean("fromBottom") ?: false

    /**
     * The binding is built by hand from view ids. The layout's root must be a FrameLayout, or the
     * cast throws ClassCastException.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        return FragmentLoginBinding(
            view as FrameLayout, view.findViewById(R.id.email), view.findViewById(R.id.password),
            view.findViewById(R.id.btn_login), view.findViewById(R.id.progress_bar)
        )
    }

    override fun createRepository() = ChangePasswordRepository(ApiClientProvider.get())

    override fun getViewModelClass() = LoginViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewModel().loginData.observe(viewLifecycleOwner, LoginResultObserver(this))
        getViewModel().loginState.observe(viewLifecycleOwner, LoginSuccessObserver(this))
        // A second observer on the same loginState; it gets every value the first one gets.
        getViewModel().loginState.observe(viewLifecycleOwner, LoginStateObserver(this))
        sharedViewModel.loginCompleted.observe(viewLifecycleOwner, BooleanObserver(this))
        getBinding().btnLogin.setOnClickListener {
            getBinding().progressBar.visibility = View.VISIBLE
            // Only the email is trimmed, so leading or trailing spaces in the password are sent as
            // typed.
            getViewModel().login(
                AppConstants.masterToken, hashMapOf(
                    "email" to getBinding().email.text.toString().trim(),
                    "password" to getBinding().password.text.toString()
                )
            )
        }
    }

    fun getSharedViewModel() = sharedViewModel

    /** The stored login changed: the profile redraws. */
    fun onLoginSuccess(data: LoginData) {
        sharedViewModel.userChanged.value = true
    }

    companion object {
        /**
         * Posting a Success to loginState triggers LoginSuccessObserver and LoginStateObserver as
         * if the login request itself had succeeded.
         */
        fun handleLoginSuccess(fragment: LoginFragment, data: LoginData) {
            fragment.getViewModel().loginState.value = ApiResult.Success(data)
        }
    }
}
