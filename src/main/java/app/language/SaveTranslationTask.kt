/*
 * Writes one ML Kit result into the translation cache, linked to its source row by cacheId,
 * through the DAO that LanguageUtils last assigned.
 */
package app.language

import cache.CachedTranslation
import logging.AppLogger

internal class SaveTranslationTask(
    private val cacheId: Long?,
    private val translatedText: String,
    private val targetLanguage: String
) {
    suspend fun save() {
        try {
            // Only cache when the source text has a row id
            if (cacheId != null) {
                // If cacheDao is still null, the safe call skips the insert.
                LanguageUtils.cacheDao?.insertTranslation(
                    CachedTranslation(0L, translatedText, targetLanguage, cacheId)
                )
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed; the caller has already received the translation.
            AppLogger.logError("DBInsertError", "Error saving translation", e)
        }
    }
}
