/*
 * Room row for one worker, with a unique normalized_name column so that names differing only in
 * case or surrounding spaces collide.
 */
package com.example.edsschein.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "employees",
    indices = [Index("normalized_name", unique = true)]
)
data class EmployeeEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "normalized_name")
    val normalizedName: String,
    @ColumnInfo(name = "is_default")
    val isDefault: Boolean = false,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * Trims and lowercases, so " Anna " and "ANNA" both give "anna" and clash on the unique
         * index.
         */
        fun normalizeKey(value: String): String = value.trim().lowercase()
    }
}
