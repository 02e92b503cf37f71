package cache

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A text to translate, once per text and language. */
@Entity(tableName = "source_text", indices = [Index(value = ["text", "language"], unique = true)])
data class SourceText(
    val text: String,
    val language: String,
    @PrimaryKey(autoGenerate = true) val id: Long
)
