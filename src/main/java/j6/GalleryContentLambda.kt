package j6

import androidx.fragment.app.x0_2
import app.k9cineblog.android.R
import app.k9cineblog.android.ui.activities.GalleryActivity
import c6.AppLog
import com.google.crypto.tink.shaded.protobuf.j1_2
import d0.g0_2
import d0.h0_2
import d0.n0_2
import app.language.ShapeParser
import k1.v0_2
import kotlinx.coroutines.launch
import s0.b0_2
import s0.j3_2
import s0.j_2
import s0.l0_2
import s0.o2_2

class GalleryContentLambda(private val activity: GalleryActivity) : (j_2, Int) -> Unit {

    override fun invoke(composer: j_2, changed: Int) {
        // With the 0xb bits equal to 2 and skipping allowed, nothing changed, so the whole row is
        // skipped.
        if ((changed and 0xb) == 2 && composer.s()) {
            composer.w()
        } else {
            // Default from i0.g_2.a(10); an empty shapeSpec keeps it, and any other value replaces
            // it.
            var spaceTop: v0_2 = i0.g_2.a(10)

            if (activity.shapeSpec.isNotEmpty()) spaceTop = ShapeParser.parse(activity.shapeSpec, 1.0f)

            // The row and the scroll coroutine share this state, so scrolling moves the same list.
            val lazyListState = n0_2.a(composer)

            composer.e(773894976)
            composer.e(-492369756)
            // The scope holder is built only when nothing is remembered yet, then reused, so the
            // scope outlives recompositions.
            var rememberedValue = composer.f()
            if (rememberedValue === j_2.a_2.a) {
                val canceller = b0_2(l0_2.f(composer))
                composer.C(canceller)
                rememberedValue = canceller
            }
            composer.F()
            val scope = (rememberedValue as b0_2).m
            composer.F()

            d0.a_2.b(
                null,
                lazyListState,
                null,
                false,
                null,
                null,
                null,
                false,
                { lazyRowScope: h0_2 ->
                    val count = activity.images.size
                    // One item per image; the index picks the image and is compared with
                    // selectedIndex.
                    lazyRowScope.c(count, null, g0_2.m, a1.a_2(420804076, { itemScope: d0.b_2, it: Int, composer: j_2, changed2: Int ->
                        val changed = if ((changed2 and 0x70) == 0) changed2 or (if (composer.h(it)) 32 else 16) else changed2

                        // 144 means the index was reported unchanged, so the item can be skipped.
                        if ((changed and 0x2d1) == 144 && composer.s()) {
                            composer.w()
                        } else {
                            val modifierCompanion = androidx.compose.ui.e_2.a_2.b
                            val boxModifier = ci.m_2.e(
                                androidx.compose.foundation.e_2.c(
                                    j1_2.f(
                                        androidx.compose.foundation.layout.e_2.d(modifierCompanion, 4f),
                                        spaceTop
                                    )
                                ) {
                                    AppLog.log("Clicked")

                                    val pager = activity.pager
                                    // The click moves the pager and stores the index that the
                                    // 1f/0f check below compares against.
                                    pager.setCurrentItem(it)
                                    activity.selectedIndex = it
                                },
                                if (activity.selectedIndex == it) 1f else 0f,
                                k1.v_2.c,
                                spaceTop
                            )

                            // Box layout node holding the thumbnail
                            composer.e(733328855)
                            val measurePolicy = c0.g_2.c(e1.a_2.a_3.a, false, composer)
                            composer.e(-1323940314)
                            val compositeKeyHash = composer.D()
                            val localMap = composer.z()
                            val nodeFactory = z1.e_2.a_2.b_4
                            val skippableContent = x1.s_2.a(boxModifier)
                            // If the composer's applier is not s0.d_2, x0_2.w() is called before
                            // the node is emitted.
                            if (composer.u() !is s0.d_2) {
                                x0_2.w()
                            }
                            composer.r()
                            // A new node comes from nodeFactory only when composer.l() is true;
                            // otherwise the existing node is reused.
                            if (composer.l()) {
                                composer.B(nodeFactory)
                            } else {
                                composer.A()
                            }
                            j3_2.f(composer, measurePolicy, z1.e_2.a_2.f_4)
                            j3_2.f(composer, localMap, z1.e_2.a_2.e_4)
                            val setCompositeKeyHash = z1.e_2.a_2.i
                            // The key hash is written only on insert or when the stored hash
                            // differs.
                            if (composer.l() || composer.f() != compositeKeyHash) {
                                a7.a_2.g(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                            }
                            com.google.android.gms.measurement.internal.a_2.d(0, skippableContent, o2_2(composer), composer, 2058660585)

                            // Both placeholder slots use img_placeholder, and the image uses the
                            // same shape as its box.
                            z.p0_2.a(
                                q6.o_2.b(
                                    activity.images[it],
                                    d2.d_2.a(R.drawable.img_placeholder, composer),
                                    d2.d_2.a(R.drawable.img_placeholder, composer),
                                    null,
                                    null,
                                    composer,
                                    576,
                                    504
                                ), "", j1_2.f(
                                    androidx.compose.foundation.layout.f_2.l(modifierCompanion, 80f), spaceTop
                                ), null, x1.f_2.a_2.a, 0f, null, composer, 24624, 104
                            )
                            com.google.android.gms.common.internal.a_2.d(composer)
                        }
                    }, true))

                    // Scroll the row to the selected image
                    scope.launch {
                        // Each run of the row content starts a scroll toward the current
                        // selectedIndex.
                        lazyListState.animateScrollToItem(activity.selectedIndex)
                    }
                },
                composer,
                0,
                253
            )
        }
    }
}
