package app.pagelist

import androidx.lifecycle.Observer

class BooleanObserver(private val fragment: LoginFragment) : Observer<Any?> {

    override fun onChanged(result: Any?) {
        // A non-Boolean value throws here; no value leads to any action.
        val shouldRefresh = result as Boolean?
        if (shouldRefresh == true) {
            // A true value triggers no further work here.
        }
    }
}
