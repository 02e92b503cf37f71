/*
 * Room queries for the cache: a lookup finds a source text, then its translation by source id and
 * language, and inserting a source returns its new row id.
 */
package cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LanguageDao {
    @Query("SELECT * FROM source_text WHERE text = :text AND language = :language LIMIT 1")
    fun findSource(text: String, language: String): SourceText?

    /** Fails on a text already stored for that language. */
    @Insert
    fun insertSource(sourceText: SourceText): Long

    /**
     * Returns null when there is none; insertTranslation below replaces an existing row for the
     * same source and language.
     */
    @Query("SELECT * FROM cached_translation WHERE sourceId = :sourceId AND language = :language LIMIT 1")
    fun findTranslation(sourceId: Long, language: String): CachedTranslation?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTranslation(translation: CachedTranslation): Long
}
