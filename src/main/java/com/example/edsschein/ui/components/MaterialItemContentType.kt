/*
 * Adapts a per-preset content type function to take a list index; an index outside items throws.
 */
package com.example.edsschein.ui.components

import com.example.edsschein.model.SavedMaterialPreset

class MaterialItemContentType(
    private val contentType: (SavedMaterialPreset) -> Any?,
    private val items: List<SavedMaterialPreset>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
