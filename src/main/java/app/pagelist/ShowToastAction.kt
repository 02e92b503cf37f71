package app.pagelist

import android.widget.Toast

/**
 * Shows the translated text as a short toast.
 */
class ShowToastAction(private val loginFragment: LoginFragment) : (String) -> Unit {

    override fun invoke(translation: String) {
        Toast.makeText(loginFragment.requireContext(), translation, Toast.LENGTH_SHORT).show()
    }
}
