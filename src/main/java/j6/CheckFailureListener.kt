package j6

import com.google.android.gms.tasks.OnFailureListener

/** The language model could not be downloaded. */
class CheckFailureListener(private val callback: (Boolean) -> Unit) : OnFailureListener {
    override fun onFailure(e: Exception) {
        callback(false)
    }
}
