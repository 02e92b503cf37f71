/*
 * Stores bookmarked post ids in a one-table Room database; getDatabase hands out one shared
 * instance and BookmarkDao writes and deletes rows by id.
 */
package app.k9cineblog.android.base

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's local database: the posts bookmarked while offline. */
@Database(entities = [Bookmark::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked: the lock is skipped once the database is built, and the second null
         * check stops two threads from each building one.
         */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app-database")
                .build().also { instance = it }
        }
    }
}

@Entity(tableName = "bookmarks")
data class Bookmark(@PrimaryKey val postId: String)

@Dao
interface BookmarkDao {
    /**
     * REPLACE makes inserting an id already stored rewrite its row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bookmarks: List<Bookmark>)

    @Query("DELETE FROM bookmarks WHERE postId IN (:postIds)")
    fun delete(postIds: List<String>)
}
