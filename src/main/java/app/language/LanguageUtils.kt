/*
 * Translates text on the device with ML Kit and, when a Context is set, caches source texts and
 * their translations in a LanguageDatabase. Both public translate methods check the shared enabled
 * flag and language fields, then do one of three things: return the text untouched, run
 * translateAndCacheText on an IO coroutine and deliver the result on the main thread, or use an
 * uncached client when context is null. translateAndCacheText looks up or inserts the source row
 * and returns a stored translation if one exists. Otherwise it translates and hands the result to
 * SaveTranslationTask, which writes through the cacheDao that the lookup assigns.
 */
package app.language

import android.content.Context
import cache.LanguageDao
import cache.SourceText
import com.appmysite.baselibrary.database.LanguageDatabase
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.AppLogger

object LanguageUtils {
    private const val databaseName = "language-database"
    /**
     * When null, translation still runs but nothing is read from or written to the cache.
     */
    var context: Context? = null
    var database: LanguageDatabase? = null
    /**
     * Assigned by translateAndCacheText and read by SaveTranslationTask, so a save uses the DAO
     * from the most recent lookup.
     */
    var cacheDao: LanguageDao? = null

    var sourceLanguage: String = "en"
    var targetLanguage: String = "en"

    var debug: Boolean = false

    private var translator: Translator = Translation.getClient(
        TranslatorOptions.Builder()
            .setSourceLanguage(sourceLanguage)
            .setTargetLanguage(targetLanguage)
            .build()
    )


    /**
     * While false, every translate call passes the text back unchanged and downloadModel reports
     * false.
     */
    var enabled: Boolean = false
    /**
     * Only read by downloadLanguageStaticModel, where it decides whether an equal source and
     * target pair is still translated from English.
     */
    var offlineAllowed: Boolean = false

    fun clearDatabase() {
        val databasePath = context?.getDatabasePath(databaseName)
        val exists: Boolean = databasePath?.exists() == true

        // Works only when the database file already exists on disk, so nothing is created just to
        // be cleared. An open instance is reused; otherwise one is opened and kept in database.
        if (exists) {
            val db = database ?: context?.let { ctx ->
                LanguageDatabase.getInstance(ctx)
            }.also { database = it }

            AppLogger.logDebug("Base Library", "Clear all tables")
            db?.clearAllTables()
        }
    }


    fun downloadModel(languageCode: String, isDownloaded: (Boolean) -> Unit) {
        AppLogger.logDebug("Language", "$sourceLanguage - $targetLanguage - $offlineAllowed")
        if (enabled) {
            // Requests the model for languageCode with no download conditions set; the callback
            // gets true on success and false on failure.
            RemoteModelManager.getInstance().download(
                TranslateRemoteModel.Builder(languageCode).build(),
                DownloadConditions.Builder().build()
            )
                .addOnSuccessListener { isDownloaded(true) }.addOnFailureListener {
                    isDownloaded(false)
                }
        } else {
            isDownloaded(false)
        }
    }


    /**
     * Translates [string] from the source language to the target language
     * and passes the result to [translation].
     */
    fun downloadLanguageModel(string: String, translation: (String) -> Unit) {
        // Blank or whitespace-only input comes back as is, without touching the language fields.
        if (string.trim().isNotEmpty()) {


            // Empty codes fall back to English and are written back to the shared fields, so later
            // calls see the fallback too.
            if (sourceLanguage.isEmpty()) {
                sourceLanguage = "en"
            }

            if (targetLanguage.isEmpty()) {
                targetLanguage = "en"
            }

            if (enabled && string.isNotEmpty()) {
                // An equal pair leaves nothing to translate, so the callback runs synchronously
                // with the input.
                if (sourceLanguage == targetLanguage) {
                    translation(string)
                } else {
                    val context = context
                    if (context != null) {
                        // Use coroutine-based translation
                        CoroutineScope(Dispatchers.IO).launch {
                            val translatedText = translateAndCacheText(
                                text = string,
                                sourceLanguage = sourceLanguage,
                                targetLanguage = targetLanguage,
                                context = context
                            )
                            withContext(Dispatchers.Main) {
                                translation(translatedText)
                            }
                        }
                    } else {
                        // No context: translate without caching
                        translateWithMlKit(
                            string = string,
                            source = sourceLanguage,
                            target = targetLanguage,
                            translation = translation
                        )
                    }
                }
            } else {
                AppLogger.logDebug("Language Skipped", "$enabled - $string")
                translation(string)
            }

        } else {
            translation(string)
        }
    }

    /**
     * Translates [string] from English to the target language
     * and passes the result to [translation].
     */
    fun downloadLanguageStaticModel(string: String, translation: (String) -> Unit) {
        // The source is always treated as English here; sourceLanguage only decides whether to
        // translate at all.
        if (enabled && string.isNotEmpty()) {

            AppLogger.logDebug("Source- en", "$string - $targetLanguage")

            // An English target needs no work. Otherwise translation is skipped only when source
            // and target match and offlineAllowed is false. For example, source fr, target fr with
            // offline off returns the text, while offline on translates en to fr.
            if ("en" == targetLanguage) {
                translation(string)
            } else if ((sourceLanguage == targetLanguage) && (offlineAllowed) ||
                sourceLanguage != targetLanguage
            ) {
                val context = context
                if (context != null) {
                    // Use coroutine-based translation
                    CoroutineScope(Dispatchers.IO).launch {
                        val translatedText = translateAndCacheText(
                            context = context, text = string, sourceLanguage = "en",
                            targetLanguage = targetLanguage
                        )
                        withContext(Dispatchers.Main) {
                            translation(translatedText)
                        }
                    }
                } else {
                    // No context: translate without caching
                    translateWithMlKit(
                        string = string,
                        source = "en",
                        target = targetLanguage,
                        translation = translation
                    )
                }
            } else {
                translation(string)
            }
        } else {
            translation(string)
        }
    }

    /**
     * Builds a new client per call, closed when the translation ends, and never caches. On failure
     * the callback gets the original text.
     */
    private fun translateWithMlKit(
        string: String,
        source: String,
        target: String,
        translation: (String) -> Unit
    ) {

        val translator = Translation.getClient(
            TranslatorOptions.Builder()
                .setSourceLanguage(source)
                .setTargetLanguage(target)
                .build()
        )
        translator
            .translate(string)
            .addOnSuccessListener { translatedText -> translation(translatedText) }
            .addOnFailureListener {
                translation(string)
            }
            .addOnCompleteListener { translator.close() }
    }

    /**
     * Completes the suspended translateAndCacheText call with ML Kit's result and starts a
     * background save of it.
     */
    private class TranslationSuccessListener(
        private val completer: CancellableContinuation<String>,
        private val cacheId: Long?,
        private val targetLanguage: String
    ) : OnSuccessListener<String> {
        override fun onSuccess(translatedText: String) {
            // Launch DB write in background scope
            CoroutineScope(Dispatchers.IO).launch {
                SaveTranslationTask(
                    cacheId = cacheId,
                    translatedText = translatedText,
                    targetLanguage = targetLanguage
                ).save()
            }
            // Resumes without waiting for the save, so a slow database write does not delay the
            // caller.
            completer.resume(translatedText, null)
        }
    }

    private class TranslationFailureListener(
        private val completer: CancellableContinuation<String>,
        private val originalText: String
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            AppLogger.logError("MLKitError", "Translation failed", e)

            // Resumes with the untranslated input, which translateAndCacheText then returns as its
            // result.
            completer.resume(originalText, null)
        }
    }

    /**
     * Translates [text], reusing cached translations from the database
     * and caching new ones. Returns [text] unchanged on error.
     */
    private suspend fun translateAndCacheText(
        text: String,
        sourceLanguage: String,
        targetLanguage: String,
        context: Context
    ): String {
        return try {
            // The database is opened lazily on first use and kept in the shared field.
            if (database == null) {
                database = LanguageDatabase.getInstance(context)
            }

            val dao = database?.languageDao()
            cacheDao = dao

            var cacheId: Long? = null
            var isCacheHit = false

            if (dao != null) {
                // Matches the exact text in its source language; a hit supplies the row id that
                // translations are stored under.
                val cached = dao.findSource(text, sourceLanguage)
                if (cached != null) {
                    cacheId = cached.id
                    isCacheHit = true
                } else {
                    try {
                        // A miss inserts a new source row, and the returned id lets the later save
                        // link the translation to it. If the insert throws, cacheId stays null and
                        // the result is not cached.
                        cacheId = dao.insertSource(
                            SourceText(text, sourceLanguage, 0L)
                        )
                    } catch (e: Exception) {
                        AppLogger.logError("DB_ERROR", "Insert failed", e)
                    }
                }
            }

            // A stored translation is looked up only for an existing source row. A row with no
            // translation for targetLanguage falls through to ML Kit, and the new result is saved
            // against that row.
            if (isCacheHit && cacheId != null && dao != null) {
                dao.findTranslation(cacheId, targetLanguage)?.let {
                    return it.translatedText
                }
            }

            val translator = Translation.getClient(
                TranslatorOptions.Builder()
                    .setSourceLanguage(sourceLanguage)
                    .setTargetLanguage(targetLanguage)
                    .build()
            )

            // Bridges the Task listeners into a suspension. The client is closed once the
            // continuation resumes with either the translation or the original text.
            suspendCancellableCoroutine { continuation ->
                translator.translate(text)
                    .addOnSuccessListener(
                        TranslationSuccessListener(
                            completer = continuation,
                            cacheId = cacheId,
                            targetLanguage = targetLanguage
                        )
                    )
                    .addOnFailureListener(
                        TranslationFailureListener(
                            completer = continuation,
                            originalText = text
                        )
                    )
            }.also { translator.close() }

        } catch (e: Exception) {
            // Any exception from database access or client setup yields the input text unchanged.
            AppLogger.logError("TranslationError", "Unexpected error", e)
            text
        }
    }
}
