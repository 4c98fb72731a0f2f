package com.example.edsschein.ui.components

import androidx.compose.runtime.MutableIntState
import com.example.edsschein.model.SavedMaterialPreset

// Hands the picked preset on and bumps the count of added materials.
internal class MaterialPickerSelectAction(
    private val onSelectMaterial: (SavedMaterialPreset) -> Unit,
    private val item: SavedMaterialPreset,
    private val addedCount: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The callback runs before the count changes.
        onSelectMaterial(item)
        // Each call adds exactly one to the shared count, even when the same preset is picked
        // twice.
        addedCount.intValue += 1
    }
}
