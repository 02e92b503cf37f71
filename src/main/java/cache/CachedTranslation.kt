/*
 * Room row holding one text's translation, keyed to its SourceText row. The unique index keeps one
 * translation per source and language, and deleting the source deletes its translations.
 */
package cache

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** The translation of a [SourceText] into one language. */
@Entity(
    tableName = "cached_translation",
    foreignKeys = [ForeignKey(
        entity = SourceText::class, parentColumns = ["id"], childColumns = ["sourceId"], onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["sourceId", "language"], unique = true)]
)
data class CachedTranslation(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val translatedText: String,
    val language: String,
    val sourceId: Long
)
