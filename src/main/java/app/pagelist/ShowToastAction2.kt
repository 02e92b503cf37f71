/*
 * Shows the given text as a long toast in the fragment's context, which requires the fragment to
 * be attached.
 */
package app.pagelist

import android.widget.Toast

class ShowToastAction2(val fragment: PageDetailFragment) : (String) -> Unit {

    override fun invoke(translation: String) {
        Toast.makeText(
            fragment.requireContext(),
            translation,
            Toast.LENGTH_LONG
        ).show()
    }
}
