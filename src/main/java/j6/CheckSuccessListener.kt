package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import app.util.AppLog
import com.google.android.gms.tasks.OnSuccessListener

/** The language model is on the device; a screen that is still open goes on. */
class CheckSuccessListener(
    private val activity: EmptyActivity,
    private val language: String,
    private val callback: (Boolean) -> Unit
) : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        AppLog.log("Language model downloaded: $language")
        if (!activity.isFinishing) callback(true)
    }
}
