package app.pagelist

import android.widget.Toast

/**
 * Shows each received translated string to the user as a long toast.
 */
class TranslationToaster(private val fragment: LoginFragment) : (String) -> Unit {
    override fun invoke(translation: String) {
        Toast.makeText(fragment.requireContext(), translation, Toast.LENGTH_LONG).show()
    }
}
