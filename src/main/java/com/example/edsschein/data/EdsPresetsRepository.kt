/*
 * Keeps employee names and material presets in two database DAOs and merges them into one stream
 * of UserPresets. Every public write method first runs a one-time initialization. That step is
 * guarded by a mutex, a volatile flag and a flag stored in shared preferences. It either copies
 * data out of the older preference-based EdsPresetsStore or seeds default materials into an empty
 * material table. The flow recombines whenever either DAO emits, so writes appear there without
 * any extra notification.
 */
package com.example.edsschein.data

import android.content.Context
import androidx.core.content.edit
import com.example.edsschein.data.db.EdsDatabase
import com.example.edsschein.data.db.EmployeeDao
import com.example.edsschein.data.db.EmployeeEntity
import com.example.edsschein.data.db.MaterialPresetDao
import com.example.edsschein.data.db.MaterialPresetEntity
import com.example.edsschein.model.SavedMaterialPreset
import com.example.edsschein.model.UserPresets
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EdsPresetsRepository(
    private val employeeDao: EmployeeDao,
    private val materialPresetDao: MaterialPresetDao,
    private val appContext: Context? = null
) {
    /**
     * Takes both DAOs from the shared database instance and keeps the application context; only
     * with a context can legacy migration run and the done-flag persist.
     */
    constructor(context: Context) : this(
        employeeDao = EdsDatabase.getInstance(context).employeeDao(),
        materialPresetDao = EdsDatabase.getInstance(context).materialPresetDao(),
        appContext = context.applicationContext
    )

    /**
     * Volatile so the unlocked check in ensureInitialized sees a true written under the mutex by
     * another coroutine's thread.
     */
    @Volatile
    private var initialized = false
    private val initMutex = Mutex()

    /**
     * defaultEmployee is the name of the first entity marked isDefault, or an empty string when
     * none is; both lists keep the order the DAOs emit.
     */
    val presetsFlow: Flow<UserPresets> = combine(
        employeeDao.observeAll(),
        materialPresetDao.observeAll()
    ) { employeeEntities, materialEntities ->
        UserPresets(
            defaultEmployee = employeeEntities.firstOrNull { it.isDefault }?.name.orEmpty(),
            savedEmployees = employeeEntities.map { it.name },
            savedMaterials = materialEntities.map { it.toModel() }
        )
    }

    suspend fun ensureInitialized() {
        // The unlocked check skips locking once set; the check repeated under the lock stops a
        // caller that waited on the mutex from running migration or seeding a second time.
        if (initialized) return
        initMutex.withLock {
            if (initialized) return

            val prefs = appContext?.getSharedPreferences(MIGRATION_PREFS_NAME, Context.MODE_PRIVATE)
            // Without a context prefs is null, so this is false and the migrate-or-seed step runs
            // once per repository instance instead of once per install.
            val alreadyMigrated = prefs?.getBoolean(KEY_INITIALIZED, false) == true
            if (!alreadyMigrated) {
                val migratedFromLegacy = migrateLegacySharedPrefsIfPresent()
                // Seeding happens only when nothing was migrated and the table is empty, so a
                // migrated install whose legacy store held no materials stays without defaults.
                if (!migratedFromLegacy && materialPresetDao.count() == 0) {
                    seedDefaultMaterials()
                }
                // Written only after migration or seeding returns; if either throws, neither flag
                // is set and the next call tries again.
                prefs?.edit { putBoolean(KEY_INITIALIZED, true) }
            }

            initialized = true
        }
    }

    suspend fun setDefaultEmployee(name: String) {
        ensureInitialized()
        employeeDao.setDefaultEmployee(name)
    }

    suspend fun addEmployee(name: String) {
        ensureInitialized()
        employeeDao.addEmployee(name)
    }

    suspend fun removeEmployee(name: String) {
        ensureInitialized()
        // A name whose normalized key is empty leads to no delete at all.
        val normalized = EmployeeEntity.normalizeKey(name)
        if (normalized.isNotEmpty()) {
            employeeDao.deleteByNormalizedName(normalized)
        }
    }

    suspend fun rememberEmployees(names: List<String>) {
        ensureInitialized()
        employeeDao.rememberEmployees(names)
    }

    suspend fun saveMaterial(preset: SavedMaterialPreset) {
        ensureInitialized()
        materialPresetDao.saveMaterial(
            article = preset.article,
            defaultPerOrder = preset.defaultPerOrder,
            defaultPricePerUnit = preset.defaultPricePerUnit
        )
    }

    suspend fun removeMaterial(article: String) {
        ensureInitialized()
        val normalized = MaterialPresetEntity.normalizeKey(article)
        if (normalized.isNotEmpty()) {
            materialPresetDao.deleteByNormalizedArticle(normalized)
        }
    }

    private suspend fun migrateLegacySharedPrefsIfPresent(): Boolean {
        // Returning false here lets ensureInitialized fall through to its seeding check.
        val context = appContext ?: return false
        val legacyStore = EdsPresetsStore(context)
        if (!legacyStore.hasLegacyData()) return false

        val legacy = legacyStore.load()
        legacy.allEmployees.forEach { employeeDao.addEmployee(it) }
        if (legacy.defaultEmployee.isNotBlank()) {
            employeeDao.setDefaultEmployee(legacy.defaultEmployee)
        }

        val nowBase = System.currentTimeMillis()
        val legacyMaterials = legacy.savedMaterials.mapIndexedNotNull { index, material ->
            val article = material.article.trim()
            // Articles that are blank after trimming are dropped, but their index is still
            // consumed, so later entries keep their offset from nowBase.
            if (article.isEmpty()) return@mapIndexedNotNull null
            MaterialPresetEntity(
                article = article,
                normalizedArticle = MaterialPresetEntity.normalizeKey(article),
                defaultPerOrder = material.defaultPerOrder.trim(),
                defaultPricePerUnit = material.defaultPricePerUnit.trim(),
                // Preserve approximate ordering from legacy storage.
                updatedAt = nowBase - index
            )
        }
        if (legacyMaterials.isNotEmpty()) {
            materialPresetDao.insertAllIgnore(legacyMaterials)
        }
        // True even if no materials were inserted, because employees may have been copied and this
        // blocks seeding.
        return true
    }

    private suspend fun seedDefaultMaterials() {
        val now = System.currentTimeMillis()
        // Defaults are stored untrimmed, unlike the trimmed legacy values.
        val defaults = UserPresets.DEFAULT_MATERIALS.mapIndexed { index, material ->
            MaterialPresetEntity(
                article = material.article,
                normalizedArticle = MaterialPresetEntity.normalizeKey(material.article),
                defaultPerOrder = material.defaultPerOrder,
                defaultPricePerUnit = material.defaultPricePerUnit,
                // Offset by index so entries keep their list order.
                updatedAt = now - index
            )
        }
        materialPresetDao.insertAllIgnore(defaults)
    }

    companion object {
        /**
         * A separate preferences file that holds only the one-time initialization flag.
         */
        private const val MIGRATION_PREFS_NAME = "eds_room_migration_state"
        private const val KEY_INITIALIZED = "room_presets_initialized"
    }
}
