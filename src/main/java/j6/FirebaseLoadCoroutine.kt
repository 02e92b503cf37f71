package j6

import app.k9cineblog.android.ui.activities.EmptyActivity
import ce.b_2
import s0.h1_2
import s0.j_2
import wd.d_2

fun firebaseLoadCoroutine(activity: EmptyActivity, x: h1_2<Boolean>, progressState: h1_2<Float>) {
    val o1 = activity.requestValue
    val callback =
        { it: Boolean ->
            if (it) {
                // Success path: mark done, fill progress, then move on.
                x.value = true
                progressState.value = 1f
                activity.proceed()
            } else {
                // Failure path stays on this screen and re-renders its content.
                activity.cvMain.setContent(
                    a1.a_2(754050867, { composer: j_2, changed: Int ->
                        if ((changed and 0xb) == 2 && composer.s()) {
                            // Skips drawing when nothing changed and skipping is allowed.
                            composer.w()
                        } else {
                            activity.content(composer, 8)
                        }
                    }, true)
                )
            }
        }
    // Success and failure listeners both end in the same callback.
    d_2.b().a(b_2(o1), wd.b_2()).addOnSuccessListener(CheckSuccessListener(activity, o1, callback))
        .addOnFailureListener(CheckFailureListener(callback))
}
