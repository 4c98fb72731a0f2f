package com.example.edsschein.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EmployeeDao_Impl(
  __db: RoomDatabase,
) : EmployeeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEmployeeEntity: EntityInsertAdapter<EmployeeEntity>
  init {
    this.__db = __db
    // OR IGNORE: a row whose normalized_name exists is skipped by the unique index.
    this.__insertAdapterOfEmployeeEntity = object : EntityInsertAdapter<EmployeeEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `employees` (`id`,`name`,`normalized_name`,`is_default`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EmployeeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.normalizedName)
        statement.bindLong(4, if (entity.isDefault) 1L else 0L)
        statement.bindLong(5, entity.createdAt)
      }
    }
  }

  public override fun observeAll(): Flow<List<EmployeeEntity>> {
    val _sql: String = "SELECT * FROM employees ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("employees")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNormalizedName: Int = getColumnIndexOrThrow(_stmt, "normalized_name")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "is_default")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<EmployeeEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
            EmployeeEntity(
              id = _stmt.getLong(_columnIndexOfId),
              name = _stmt.getText(_columnIndexOfName),
              normalizedName = _stmt.getText(_columnIndexOfNormalizedName),
              isDefault = _stmt.getLong(_columnIndexOfIsDefault).toInt() != 0,
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt)
            )
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setDefaultEmployee(name: String): Unit = performSuspending(__db, false, true) { _connection ->
    // Clear first, so a blank name leaves no default and a new one is the only default.
    _connection.prepare("UPDATE employees SET is_default = 0 WHERE is_default <> 0").use { it.step() }
    val _normalized: String = EmployeeEntity.normalizeKey(name)
    if (_normalized.isNotEmpty()) {
      insertIgnore(_connection, name)
      _connection.prepare("UPDATE employees SET is_default = 1 WHERE normalized_name = ?").use { _stmt ->
        _stmt.bindText(1, _normalized)
        _stmt.step()
      }
    }
  }

  public override suspend fun addEmployee(name: String): Unit = performSuspending(__db, false, true) { _connection ->
    insertIgnore(_connection, name)
  }

  public override suspend fun deleteByNormalizedName(normalizedName: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM employees WHERE normalized_name = ?")
    try {
      _stmt.bindText(1, normalizedName)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun rememberEmployees(names: List<String>): Unit = performSuspending(__db, false, true) { _connection ->
    names.forEach { insertIgnore(_connection, it) }
  }

  /** Inserts the trimmed name as a non-default entry; blank names and existing keys are skipped. */
  private fun insertIgnore(connection: SQLiteConnection, name: String) {
    val _name: String = name.trim()
    if (_name.isEmpty()) return
    __insertAdapterOfEmployeeEntity.insert(connection, EmployeeEntity(name = _name, normalizedName = EmployeeEntity.normalizeKey(_name)))
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
