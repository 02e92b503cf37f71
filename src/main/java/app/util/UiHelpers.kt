package app.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Small UI helpers of the app. */
object UiHelpers {
    /** Shows message in a toast, a long one when long is true. */
    fun showToast(fragment: Fragment, message: String, long: Boolean) =
        Toast.makeText(fragment.requireContext(), message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

    /** A settings flag: true when it is 1. */
    fun isEnabled(flag: Int?) = flag == 1

    /** True on a tablet-sized screen (smallest width 600 dp or more). */
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
}
