package com.example.edsschein.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Articles are unique by [MaterialPresetEntity.normalizeKey]. The implementation is written by
 * hand in Room's generated form (MaterialPresetDao_Impl).
 */
@Dao
interface MaterialPresetDao {
    /** Emits again after every change to the table; newest first. */
    @Query("SELECT * FROM material_presets ORDER BY updated_at DESC, id DESC")
    fun observeAll(): Flow<List<MaterialPresetEntity>>

    @Query("SELECT COUNT(*) FROM material_presets")
    suspend fun count(): Int

    /**
     * Adds the trimmed article, or, if its normalized key exists, updates that entry's quantity,
     * price and time; a blank article is ignored.
     */
    @Transaction
    suspend fun saveMaterial(article: String, defaultPerOrder: String, defaultPricePerUnit: String)

    @Query("DELETE FROM material_presets WHERE normalized_article = :normalizedArticle")
    suspend fun deleteByNormalizedArticle(normalizedArticle: String)

    /** Entries whose normalized article exists are skipped. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllIgnore(entities: List<MaterialPresetEntity>)
}
