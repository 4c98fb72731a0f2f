package com.example.edsschein.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MaterialPresetDao_Impl(
  __db: RoomDatabase,
) : MaterialPresetDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMaterialPresetEntity: EntityInsertAdapter<MaterialPresetEntity>
  init {
    this.__db = __db
    // OR IGNORE: a row whose normalized_article exists is skipped by the unique index.
    this.__insertAdapterOfMaterialPresetEntity = object : EntityInsertAdapter<MaterialPresetEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `material_presets` (`id`,`article`,`normalized_article`,`default_per_order`,`default_price_per_unit`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MaterialPresetEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.article)
        statement.bindText(3, entity.normalizedArticle)
        statement.bindText(4, entity.defaultPerOrder)
        statement.bindText(5, entity.defaultPricePerUnit)
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  public override fun observeAll(): Flow<List<MaterialPresetEntity>> {
    val _sql: String = "SELECT * FROM material_presets ORDER BY updated_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("material_presets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticle: Int = getColumnIndexOrThrow(_stmt, "article")
        val _columnIndexOfNormalizedArticle: Int = getColumnIndexOrThrow(_stmt, "normalized_article")
        val _columnIndexOfDefaultPerOrder: Int = getColumnIndexOrThrow(_stmt, "default_per_order")
        val _columnIndexOfDefaultPricePerUnit: Int = getColumnIndexOrThrow(_stmt, "default_price_per_unit")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<MaterialPresetEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
            MaterialPresetEntity(
              id = _stmt.getLong(_columnIndexOfId),
              article = _stmt.getText(_columnIndexOfArticle),
              normalizedArticle = _stmt.getText(_columnIndexOfNormalizedArticle),
              defaultPerOrder = _stmt.getText(_columnIndexOfDefaultPerOrder),
              defaultPricePerUnit = _stmt.getText(_columnIndexOfDefaultPricePerUnit),
              updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            )
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM material_presets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun saveMaterial(
    article: String,
    defaultPerOrder: String,
    defaultPricePerUnit: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _article: String = article.trim()
    if (_article.isEmpty()) return@performSuspending
    val _normalized: String = MaterialPresetEntity.normalizeKey(_article)
    val _now: Long = System.currentTimeMillis()
    // A new article is inserted; for an existing one the insert is skipped and the update sets
    // its values and time.
    __insertAdapterOfMaterialPresetEntity.insert(_connection, MaterialPresetEntity(article = _article, normalizedArticle = _normalized, defaultPerOrder = defaultPerOrder, defaultPricePerUnit = defaultPricePerUnit, updatedAt = _now))
    _connection.prepare("UPDATE material_presets SET default_per_order = ?, default_price_per_unit = ?, updated_at = ? WHERE normalized_article = ?").use { _stmt ->
      _stmt.bindText(1, defaultPerOrder)
      _stmt.bindText(2, defaultPricePerUnit)
      _stmt.bindLong(3, _now)
      _stmt.bindText(4, _normalized)
      _stmt.step()
    }
  }

  public override suspend fun deleteByNormalizedArticle(normalizedArticle: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM material_presets WHERE normalized_article = ?")
    try {
      _stmt.bindText(1, normalizedArticle)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertAllIgnore(entities: List<MaterialPresetEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMaterialPresetEntity.insert(_connection, entities)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
