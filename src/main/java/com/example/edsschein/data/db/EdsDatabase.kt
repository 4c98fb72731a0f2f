/*
 * Declares the Room database over the employee and material preset tables and hands out one shared
 * instance per process, built on first use.
 */
package com.example.edsschein.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        EmployeeEntity::class,
        MaterialPresetEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class EdsDatabase : RoomDatabase() {
    abstract fun employeeDao(): EmployeeDao
    abstract fun materialPresetDao(): MaterialPresetDao

    companion object {
        private const val DATABASE_NAME = "eds_work_order.db"

        @Volatile
        private var instance: EdsDatabase? = null

        fun getInstance(context: Context): EdsDatabase {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside synchronized stops two threads from both building a database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    EdsDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }
        }
    }
}
