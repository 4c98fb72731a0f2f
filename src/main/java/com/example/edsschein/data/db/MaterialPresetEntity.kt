/*
 * Stores a material preset with a case-folded lookup key next to the article, and maps it to the
 * model preset, dropping id, key and timestamp.
 */
package com.example.edsschein.data.db

import com.example.edsschein.model.SavedMaterialPreset
import java.util.Locale

data class MaterialPresetEntity(
    val id: Long = 0,
    val article: String,
    val normalizedArticle: String,
    val defaultPerOrder: String = "1 Stk",
    val defaultPricePerUnit: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
) {
    fun toModel(): SavedMaterialPreset = SavedMaterialPreset(
        article = article,
        defaultPerOrder = defaultPerOrder,
        defaultPricePerUnit = defaultPricePerUnit,
    )

    companion object {
        // Example: " Kabel " becomes "kabel"; Locale.ROOT keeps the result the same on every
        // device locale.
        fun normalizeKey(value: String): String = value.trim().lowercase(Locale.ROOT)
    }
}
