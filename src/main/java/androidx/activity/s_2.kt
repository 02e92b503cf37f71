package androidx.activity

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Small UI helpers of the app. */
object s_2 {
    /** Shows message in a toast, a long one when long is true. */
    fun t(fragment: Fragment, message: String, long: Boolean) =
        Toast.makeText(fragment.requireContext(), message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

    /** A settings flag: true when it is 1. */
    fun l(flag: Int?) = flag == 1

    fun k(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
}
