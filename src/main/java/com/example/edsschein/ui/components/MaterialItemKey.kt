/*
 * Looks up each index's preset and returns its key, so keys follow presets rather than positions.
 */
package com.example.edsschein.ui.components

import com.example.edsschein.model.SavedMaterialPreset

class MaterialItemKey(
    private val key: (SavedMaterialPreset) -> Any,
    private val items: List<SavedMaterialPreset>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
