package com.example.edsschein.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.example.edsschein.model.SavedMaterialPreset

// Called from an items { index -> } lambda: a class cannot stand for a composable function type
// (the Compose compiler gives its invoke the composer parameters but not the supertype).
class MaterialItemContent(
    private val items: List<SavedMaterialPreset>,
    private val onRemoveMaterial: (SavedMaterialPreset) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items. This list must match the one whose size the lazy list
        // was given, or removal targets the wrong preset.
        val materialPreset = items[index]
        OutlinedCard(
            shape = RoundedCornerShape(10.dp)
        ) {
            MaterialCardContent(
                onRemoveMaterial = onRemoveMaterial,
                preset = materialPreset
            )
        }
    }
}
