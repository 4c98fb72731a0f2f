package com.example.edsschein.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Names are unique by [EmployeeEntity.normalizeKey]; adding a name whose key exists changes nothing.
 * The implementation is written by hand in Room's generated form (EmployeeDao_Impl).
 */
@Dao
interface EmployeeDao {
    /** Emits again after every change to the table; employees in the order they were added. */
    @Query("SELECT * FROM employees ORDER BY id ASC")
    fun observeAll(): Flow<List<EmployeeEntity>>

    /**
     * Adds the trimmed name if it is new and makes it the only default; a blank name leaves no
     * default.
     */
    @Transaction
    suspend fun setDefaultEmployee(name: String)

    /** Adds the trimmed name unless it is blank or its normalized key exists. */
    @Transaction
    suspend fun addEmployee(name: String)

    @Query("DELETE FROM employees WHERE normalized_name = :normalizedName")
    suspend fun deleteByNormalizedName(normalizedName: String)

    /** Adds each new name, in the given order, in one transaction. */
    @Transaction
    suspend fun rememberEmployees(names: List<String>)
}
