/*
 * Downloads the ML Kit translation model for the activity's languageCode and reacts to the result
 * through one Boolean callback. The success and failure listeners are both given that same
 * callback. On true, done and progressState are marked finished and the activity proceeds; on
 * false, the activity's cvMain view is given the content composable instead.
 */
package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel

fun firebaseLoadCoroutine(activity: EmptyActivity, done: MutableState<Boolean>, progressState: MutableState<Float>) {
    val language = activity.languageCode
    val callback =
        { it: Boolean ->
            if (it) {
                done.value = true
                progressState.value = 1f
                activity.proceed()
            } else {
                activity.cvMain.setContent(
                    composableLambdaInstance(754050867, true, { composer: Composer, changed: Int ->
                        if ((changed and 0xb) == 2 && composer.skipping) {
                            composer.skipToGroupEnd()
                        } else {
                            activity.content(composer, 8)
                        }
                    }) as @Composable () -> Unit
                )
            }
        }
    // A DownloadConditions built with no options puts no network or charging requirements on the
    // download.
    RemoteModelManager.getInstance().download(TranslateRemoteModel.Builder(language).build(), DownloadConditions.Builder().build()).addOnSuccessListener(CheckSuccessListener(activity, language, callback))
        .addOnFailureListener(CheckFailureListener(callback))
}
