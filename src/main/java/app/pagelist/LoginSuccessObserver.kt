/*
 * Finishes the login flow once a result arrives, hiding the progress bar on every change, even a
 * null one. A success result's data is saved as JSON through APIData. Then, if the fragment was
 * not opened from the bottom bar and sits in HomeActivity, the shared loginCompleted flag is set
 * and the fragment is removed. Otherwise HomeActivity is started in a fresh task and the current
 * activity is finished.
 */
package app.pagelist

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import app.network.ApiResult
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.ui.activities.HomeActivity
import com.google.gson.Gson

    class LoginSuccessObserver(private val fragment: LoginFragment) : Observer<Any?> {

        override fun onChanged(result: Any?) {
            val typedResult = result as ApiResult<*>?

            fragment.getBinding().progressBar.visibility = View.GONE

            if (typedResult != null) {
                if (typedResult is ApiResult.Success<*>) {

                    // APIData.instance is created before saving if none exists yet.
                    if (APIData.instance == null)
                        APIData.instance = APIData()

                    APIData.saveLoginData(
                        fragment.requireContext(),
                        Gson().toJson(typedResult.data)
                    )
                    if (!fragment.fromBottom && fragment.requireActivity() is HomeActivity) {
                        fragment.getSharedViewModel().loginCompleted.value = true
                        (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                    } else {
                        val intent = Intent(fragment.requireActivity(), HomeActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the new
                        // HomeActivity replaces the whole back stack.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        fragment.requireActivity().startActivity(intent)
                        fragment.requireActivity().finish()
                    }
                } else {

                    // A non-success result goes through the same navigation without saving
                    // anything, and only fromBottom is checked here.
                    if (!fragment.fromBottom) {

                        fragment.getSharedViewModel().loginCompleted.value = true

                        (fragment.requireActivity() as HomeActivity).removeFragment(fragment)

                    } else {

                        val intent = Intent(fragment.requireActivity(), HomeActivity::class.java)

                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

                        fragment.requireActivity().startActivity(intent)

                        fragment.requireActivity().finish()
                    }
                }
            }
        }
    }
