/*
 * Stores the user's remembered employee names and material presets, and uses the built-in material
 * list when no materials are given. The allEmployees property merges the default and saved names
 * into one display list, so callers get trimmed names with no blanks or duplicates.
 */
package com.example.edsschein.model

data class UserPresets(
    val defaultEmployee: String = "",
    val savedEmployees: List<String> = emptyList(),
    val savedMaterials: List<SavedMaterialPreset> = DEFAULT_MATERIALS,
) {
    // Default employee first, then saved ones, skipping blanks and case-insensitive duplicates
    val allEmployees: List<String>
        get() {
            val result = mutableListOf<String>()
            // The name is trimmed first, so the duplicate check below compares it in the same form
            // as the saved names.
            if (defaultEmployee.isNotBlank()) result.add(defaultEmployee.trim())
            savedEmployees.forEach { s ->
                val trimmed = s.trim()
                // The first spelling seen wins, so a saved "anna " is dropped when the default
                // employee is "Anna".
                if (trimmed.isNotBlank() && result.none { it.equals(trimmed, ignoreCase = true) }) {
                    result.add(trimmed)
                }
            }
            // A read-only copy is returned, so callers cannot change the list that was built here.
            return result.toList()
        }

    companion object {
        /**
         * Each preset here has an empty default price.
         */
        val DEFAULT_MATERIALS = listOf(
            SavedMaterialPreset("Eckventil 1/2\" Chrom", "1 Stk", ""),
            SavedMaterialPreset("Flexschlauch 3/8\" x 1/2\"", "1 Stk", ""),
            SavedMaterialPreset("Siphon 1 1/4\" Kunststoff", "1 Stk", ""),
            SavedMaterialPreset("Dichtungssatz / Fiberdichtung", "1 Satz", ""),
            SavedMaterialPreset("Kugelhahn 1/2\"", "1 Stk", ""),
            SavedMaterialPreset("Entlüftungsventil 1/2\"", "1 Stk", ""),
            SavedMaterialPreset("Silikon Sanitär transparent", "1 Stk", ""),
            SavedMaterialPreset("Teflonband / Hanf & Fermit", "1 Pau.", ""),
        )
    }
}
