/*
 * Returns the attached activity's defaultViewModelProviderFactory each time it is invoked;
 * requireActivity throws IllegalStateException if the fragment has no activity.
 */
package app.pagelist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ViewModelFactoryProviderAlt(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
