/*
 * Supplies the attached activity's ViewModelStore on each call, giving activity-scoped ViewModels;
 * throws while the fragment is detached.
 */
package app.pagelist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProviderAlt(
    private val fragment: Fragment
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
