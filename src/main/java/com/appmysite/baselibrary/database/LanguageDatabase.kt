/*
 * Room database of SourceText and CachedTranslation, built once per process through getInstance,
 * at version 1 with no migrations given.
 */
package com.appmysite.baselibrary.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cache.CachedTranslation
import cache.LanguageDao
import cache.SourceText

/** The translation cache, in the file "language-database". */
@Database(entities = [SourceText::class, CachedTranslation::class], version = 1, exportSchema = false)
abstract class LanguageDatabase : RoomDatabase() {
    abstract fun languageDao(): LanguageDao

    companion object {
        /**
         * Volatile, so a thread that skips the lock sees a fully published instance.
         */
        @Volatile
        private var instance: LanguageDatabase? = null

        /**
         * The second check inside the lock means two first callers build only one database; the
         * application context keeps no activity alive.
         */
        fun getInstance(context: Context): LanguageDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LanguageDatabase::class.java, "language-database")
                .build().also { instance = it }
        }
    }
}
