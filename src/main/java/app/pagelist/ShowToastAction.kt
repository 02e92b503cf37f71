package app.pagelist

import android.widget.Toast

/**
 * Shows the translated text as a toast; duration 0 is Toast.LENGTH_SHORT.
 */
class ShowToastAction(private val loginFragment: LoginFragment) : (String) -> Unit {

    override fun invoke(translation: String) {
        Toast.makeText(loginFragment.requireContext(), translation, 0).show()
    }
}
