package app.k9cineblog.android.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import app.k9cineblog.android.R
import j6.ActivityFinishFlagLambda
import j6.ActivityRefreshFlagLambda
import j6.EmptyActivityContentLambda
import j6.EmptyActivityRefreshLambda
import j6.EmptyActivityStateLambda
import j6.EmptyActivityTextLambda
import j6.ProgressValueLambda
import j6.StringSetterLambda
import j6.firebaseLoadCoroutine
import j6.progressAnimationCoroutine
import kotlinx.coroutines.launch

/**
 * Downloads the translation model of the language in [EXTRA_LANGUAGE] while a bar fills. A done
 * download goes on by itself; a failed one offers to close or to go on without it.
 */
class EmptyActivity : ComponentActivity() {
    /** Set once one of the actions of the failure screen was picked. */
    var actionTaken = false
    val languageCode: String by lazy { intent.getStringExtra(EXTRA_LANGUAGE).orEmpty() }
    val cvMain: ComposeView by lazy { ComposeView(this) }
    private val done = mutableStateOf(false)
    private val progress = mutableStateOf(0f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(cvMain)
        cvMain.setContent { stateContent(currentComposer, 0) }
        // Back goes on without waiting for the download.
        onBackPressedDispatcher.addCallback(this) { EmptyActivityRefreshLambda(this@EmptyActivity)() }
        lifecycleScope.launch { progressAnimationCoroutine(10, 0.9f, 300L, done, progress) }
        firebaseLoadCoroutine(this, done, progress)
    }

    /** Hands the language on (AppLog.savedValue) and leaves the screen. */
    fun proceed() {
        StringSetterLambda(languageCode)
        finish()
    }

    /** The failure screen: the message, then the close and go-on actions. */
    fun content(composer: Composer, changed: Int) = restartable(composer, 1, EmptyActivityContentLambda(this, changed)) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
            textContent(currentComposer, 0)
            BasicText(
                stringResource(R.string.language_download_close),
                Modifier.clickable(onClick = ActivityFinishFlagLambda(this@EmptyActivity)).padding(vertical = 16.dp)
            )
            BasicText(
                stringResource(R.string.language_download_continue),
                Modifier.clickable(onClick = ActivityRefreshFlagLambda(this@EmptyActivity)).padding(vertical = 16.dp)
            )
        }
    }

    /** The download screen: a bar filled as far as the progress. */
    fun stateContent(composer: Composer, changed: Int) = restartable(composer, 2, EmptyActivityStateLambda(this, changed)) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
            BasicText(stringResource(R.string.language_downloading))
            Box(Modifier.padding(top = 16.dp).fillMaxWidth().height(6.dp).background(Color.LightGray)) {
                Box(Modifier.fillMaxWidth(ProgressValueLambda(progress)()).fillMaxHeight().background(Color.DarkGray))
            }
        }
    }

    fun textContent(composer: Composer, changed: Int) = restartable(composer, 3, EmptyActivityTextLambda(this, changed)) {
        BasicText(stringResource(R.string.language_download_failed))
    }

    /**
     * The three screens above are called with the composer, as the j6 restart lambdas call them:
     * [ui] runs in a restart group that [redraw] draws again when the group is invalidated.
     */
    @Suppress("UNCHECKED_CAST")
    private fun restartable(composer: Composer, key: Int, redraw: (Composer, Int) -> Unit, ui: @Composable () -> Unit) {
        composer.startRestartGroup(key)
        (ui as (Composer, Int) -> Unit)(composer, 0)
        composer.endRestartGroup()?.updateScope(redraw)
    }

    companion object {
        const val EXTRA_LANGUAGE = "language"
    }
}
