/*
 * Returns the host activity's default ViewModel creation extras on demand; requireActivity throws
 * if no activity is attached.
 */
package app.pagelist

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProviderAlt(
    private val fragment: Fragment
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras =
        fragment.requireActivity().defaultViewModelCreationExtras
}
