/*
 * Keeps profiles in the profiles table of profiles.db. Each call opens a fresh helper for the work
 * and closes it afterwards. nextOrder gives the sort order for a new row, and create inserts one
 * and writes the new id back.
 */
package com.lorvirio.lorvirio.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorvirio.lorvirio.Application
import com.lorvirio.lorvirio.ktx.marshall

/**
 * Profiles kept in the app's SQLite database; typed is stored as its Parcel bytes.
 */
object ProfileManager {
    private fun <T> database(work: (SQLiteDatabase) -> T): T {
        // The helper is closed by use after the work, so no connection stays open between calls.
        // The schema is at version 1 and created on first open.
        return object : SQLiteOpenHelper(Application.application, "profiles.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                        "user_order INTEGER NOT NULL, typed BLOB NOT NULL)"
                )
            }

            /**
             * Nothing migrates: the schema has only its first version.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }.use { work(it.writableDatabase) }
    }

    fun nextOrder(): Long = database { db ->
        db.rawQuery("SELECT MAX(user_order) FROM profiles", null).use {
            // MAX is NULL on an empty table, giving 0. With orders 0 and 3 stored, the next is 4.
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) + 1 else 0L
        }
    }

    fun create(profile: Profile): Profile {
        val values = ContentValues()
        values.put("name", profile.name)
        values.put("user_order", profile.userOrder)
        values.put("typed", profile.typed.marshall())
        // insertOrThrow throws on failure instead of returning -1. The new row id is written into
        // the same Profile that is returned.
        profile.id = database { it.insertOrThrow("profiles", null, values) }
        return profile
    }
}
