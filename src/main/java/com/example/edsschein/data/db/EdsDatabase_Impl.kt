/*
 * Implements EdsDatabase for Room. It creates both tables with their unique normalized-key indexes
 * and compares the on-disk layout against the expected columns and indexes. It also sets up the
 * invalidation tracker and supplies the DAO objects. Room drives it through the open delegate:
 * createAllTables builds a fresh file, onValidateSchema compares the file against the expected
 * layout, and onOpen runs when a connection is opened. The two DAOs are built lazily and then
 * reused for the life of the database object, and no migrations or auto-migrations are supplied
 * here.
 */
package com.example.edsschein.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class EdsDatabase_Impl : EdsDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so each DAO is created once on first request even
   * under concurrent access.
   */
  private val _employeeDao: Lazy<EmployeeDao> = lazy {
    EmployeeDao_Impl(this)
  }

  private val _materialPresetDao: Lazy<MaterialPresetDao> = lazy {
    MaterialPresetDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database annotation; the first hash string is the same one written
    // into room_master_table in createAllTables, and the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "7effdbb3b897c83f40994b7af1508319", "ad5632c605a89a7bef5a08152be24fb6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags here must agree with the TableInfo built in
        // onValidateSchema, or validation reports a mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `normalized_name` TEXT NOT NULL, `is_default` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)")
        // The unique index makes a second row with the same normalized_name fail at the database
        // level, which is how case-variant duplicates are rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_employees_normalized_name` ON `employees` (`normalized_name`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `material_presets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `article` TEXT NOT NULL, `normalized_article` TEXT NOT NULL, `default_per_order` TEXT NOT NULL, `default_price_per_unit` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_material_presets_normalized_article` ON `material_presets` (`normalized_article`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row under the fixed id, so running creation again
        // overwrites the stored hash instead of adding rows.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7effdbb3b897c83f40994b7af1508319')")
      }

      // Drops only the two data tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `employees`")
        connection.execSQL("DROP TABLE IF EXISTS `material_presets`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Registers the invalidation tracker on this connection so that observers of employees and
      // material_presets are told about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes FTS sync triggers from the connection, even
      // though no table in this schema is declared as FTS.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsEmployees: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, not-null, primary-key position and default value; position 1
        // marks id as the key, and 0 marks every other column as outside it.
        _columnsEmployees.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("normalized_name", TableInfo.Column("normalized_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("is_default", TableInfo.Column("is_default", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEmployees: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmployees: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEmployees.add(TableInfo.Index("index_employees_normalized_name", true, listOf("normalized_name"), listOf("ASC")))
        val _infoEmployees: TableInfo = TableInfo("employees", _columnsEmployees, _foreignKeysEmployees, _indicesEmployees)
        // read() inspects the live file; any difference in columns, foreign keys or indexes
        // returns a failure with both descriptions, and material_presets is then not checked at
        // all.
        val _existingEmployees: TableInfo = read(connection, "employees")
        if (!_infoEmployees.equals(_existingEmployees)) {
          return ValidationResult(false,
              "employees(com.example.edsschein.data.db.EmployeeEntity).\n" +
                      " Expected:\n" + _infoEmployees + "\n" +
                      " Found:\n" + _existingEmployees)
        }
        val _columnsMaterialPresets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMaterialPresets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialPresets.put("article", TableInfo.Column("article", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialPresets.put("normalized_article", TableInfo.Column("normalized_article", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialPresets.put("default_per_order", TableInfo.Column("default_per_order", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialPresets.put("default_price_per_unit", TableInfo.Column("default_price_per_unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaterialPresets.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMaterialPresets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMaterialPresets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMaterialPresets.add(TableInfo.Index("index_material_presets_normalized_article", true, listOf("normalized_article"), listOf("ASC")))
        val _infoMaterialPresets: TableInfo = TableInfo("material_presets", _columnsMaterialPresets, _foreignKeysMaterialPresets, _indicesMaterialPresets)
        val _existingMaterialPresets: TableInfo = read(connection, "material_presets")
        if (!_infoMaterialPresets.equals(_existingMaterialPresets)) {
          return ValidationResult(false,
              "material_presets(com.example.edsschein.data.db.MaterialPresetEntity).\n" +
                      " Expected:\n" + _infoMaterialPresets + "\n" +
                      " Found:\n" + _existingMaterialPresets)
        }
        // Reached only when both tables matched their expected layout.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so only the
    // two base tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "employees", "material_presets")
  }

  public override fun clearAllTables() {
    // The false flag tells the clear that there are no foreign keys, matching the empty
    // foreign-key sets built in onValidateSchema.
    super.performClear(false, "employees", "material_presets")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO's converter list comes from its own implementation class.
    _typeConvertersMap.put(EmployeeDao::class, EmployeeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MaterialPresetDao::class, MaterialPresetDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This method and createAutoMigrations both return empty collections, so no auto-migration is
   * registered.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built instance on every call.
   */
  public override fun employeeDao(): EmployeeDao = _employeeDao.value

  public override fun materialPresetDao(): MaterialPresetDao = _materialPresetDao.value
}
