/*
 * Keeps a default worker name, a list of saved worker names and a list of saved material presets
 * in one private SharedPreferences file, with both lists stored as JSON array strings. load reads
 * the three keys and turns the JSON back into lists, and save writes all three keys in one editor.
 * The serializers trim values, drop blanks and remove case-insensitive duplicates. The companion's
 * parse and serialize helpers are internal and work on plain strings, apart from the preferences.
 * Parsing never throws and falls back to an empty list on bad input.
 */
package com.example.edsschein.data

import android.content.Context
import android.content.SharedPreferences
import com.example.edsschein.model.SavedMaterialPreset
import com.example.edsschein.model.UserPresets
import org.json.JSONArray
import org.json.JSONObject

/**
 * Speichert den **Standard-Bearbeiter** sowie **gespeicherte Bearbeiter** und **gespeicherte Materialien**.
 */
class EdsPresetsStore(context: Context) {
    /**
     * Uses the application context, so the store keeps no reference to whatever Activity or
     * Service was passed in.
     */
    private val prefs = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * True as soon as any one of the three keys exists, even if its stored value is empty.
     */
    fun hasLegacyData(): Boolean = prefs.contains(KEY_DEFAULT_EMPLOYEE) ||
        prefs.contains(KEY_EMPLOYEES_JSON) ||
        prefs.contains(KEY_MATERIALS_JSON)

    fun load(): UserPresets {
        val defaultEmployee = prefs.getString(KEY_DEFAULT_EMPLOYEE, "").orEmpty()
        val employees = parseEmployees(prefs.getString(KEY_EMPLOYEES_JSON, null))
        // A missing key yields UserPresets.DEFAULT_MATERIALS, but a stored empty array "[]" yields
        // an empty list, so a user who deleted every material does not get the defaults back.
        val materials = if (prefs.contains(KEY_MATERIALS_JSON)) {
            parseMaterials(prefs.getString(KEY_MATERIALS_JSON, null))
        } else {
            UserPresets.DEFAULT_MATERIALS
        }
        return UserPresets(
            defaultEmployee = defaultEmployee,
            savedEmployees = employees,
            savedMaterials = materials
        )
    }

    /**
     * The default worker is only trimmed here; it is not checked against the saved list. apply()
     * updates memory at once and writes to disk asynchronously.
     */
    fun save(presets: UserPresets) {
        prefs.edit().apply {
            putString(KEY_DEFAULT_EMPLOYEE, presets.defaultEmployee.trim())
            putString(KEY_EMPLOYEES_JSON, serializeEmployees(presets.savedEmployees))
            putString(KEY_MATERIALS_JSON, serializeMaterials(presets.savedMaterials))
        }.apply()
    }

    companion object {
        private const val PREFS_NAME = "eds_work_order_presets"
        private const val KEY_DEFAULT_EMPLOYEE = "default_employee"
        private const val KEY_EMPLOYEES_JSON = "saved_employees_json"
        private const val KEY_MATERIALS_JSON = "saved_materials_json"

        /**
         * Trims names, drops empty ones and keeps the first spelling of each case-insensitive
         * duplicate, e.g. [" Anna ", "anna", ""] becomes ["Anna"].
         */
        internal fun serializeEmployees(employees: List<String>): String {
            val array = JSONArray()
            employees
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinctBy { it.lowercase() }
                .forEach { array.put(it) }
            return array.toString()
        }

        /**
         * Returns an empty list for null, blank or unparsable JSON. Entries are read as text and
         * trimmed, empty ones are dropped, and duplicates are kept as stored.
         */
        internal fun parseEmployees(json: String?): List<String> {
            if (json.isNullOrBlank()) return emptyList()
            return try {
                val array = JSONArray(json)
                buildList {
                    for (index in 0 until array.length()) {
                        val name = array.optString(index).trim()
                        if (name.isNotEmpty()) {
                            add(name)
                        }
                    }
                }
            } catch (_: Throwable) {
                emptyList()
            }
        }

        internal fun serializeMaterials(materials: List<SavedMaterialPreset>): String {
            val array = JSONArray()
            materials
                .filter { it.article.isNotBlank() }
                .distinctBy { it.article.trim().lowercase() }
                .forEach { preset ->
                    array.put(JSONObject().apply {
                        // The JSON keys "article", "perOrder" and "price" must match the ones read
                        // in parseMaterials.
                        put("article", preset.article.trim())
                        put("perOrder", preset.defaultPerOrder.trim())
                        put("price", preset.defaultPricePerUnit.trim())
                    })
                }
            return array.toString()
        }

        internal fun parseMaterials(json: String?): List<SavedMaterialPreset> {
            if (json.isNullOrBlank()) return emptyList()
            return try {
                val array = JSONArray(json)
                buildList {
                    for (index in 0 until array.length()) {
                        // Skips entries that are not objects and entries without a non-blank
                        // article; a missing perOrder or price becomes an empty string through
                        // optString.
                        val entry = array.optJSONObject(index) ?: continue
                        val article = entry.optString("article").trim()
                        if (article.isEmpty()) continue
                        add(
                            SavedMaterialPreset(
                                article = article,
                                defaultPerOrder = entry.optString("perOrder").trim(),
                                defaultPricePerUnit = entry.optString("price").trim()
                            )
                        )
                    }
                }
            } catch (_: Throwable) {
                emptyList()
            }
        }
    }
}
