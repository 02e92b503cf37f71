/*
 * Decides whether to show the consent form and, once consent is given, where the app goes next. If
 * the stored "consentData" is anything other than "0", the form is skipped. Otherwise the accept
 * button records the consent through Prefs and moves on. The login settings from APIData then
 * choose between restarting into HomeActivity and stacking LoginFragment.
 */
package app.pagelist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.Prefs
import androidx.fragment.app.Fragment
import app.k9cineblog.android.R
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.ui.activities.HomeActivity

/**
 * The consent form of the consent add-on, opened by LaunchFragment. Once accepted ("consentData"),
 * it goes on as LaunchFragment would have: home, or the login screen when login comes first.
 */
class ConsentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_consent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Prefs.getString(requireContext(), "consentData") != "0") {
            // Posted to run after onViewCreated returns rather than starting an activity or a
            // transaction in the middle of view creation.
            view.post { goOn() }
            return
        }
        view.findViewById<View>(R.id.btn_accept).setOnClickListener {
            Prefs.putString(requireContext(), "1", "consentData")
            goOn()
        }
    }

    private fun goOn() {
        // The posted call can run after the fragment was removed, when requireContext would throw.
        if (!isAdded) return
        val login = APIData.instance.getSettings(requireContext())?.general1?.login_settings
        // Home when the login module is disabled, the user is already logged in, or login is
        // neither the first screen nor forced by guest browsing being off. For example,
        // is_login_first_screen 1 with a guest user opens LoginFragment.
        if (login?.disable_login_signup_module == 1 || Prefs.getBoolean(requireContext(), "isLoggedIn") ||
            !(login?.is_login_first_screen == 1 || login?.guest_browsing_allowed_bool == 0)
        ) {
            // CLEAR_TASK with NEW_TASK drops the current task, so back cannot return to the
            // consent or launch screens.
            startActivity(Intent(requireActivity(), HomeActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            requireActivity().finish()
        } else {
            parentFragmentManager.beginTransaction().add(R.id.container, LoginFragment()).addToBackStack(null).commit()
        }
    }
}
