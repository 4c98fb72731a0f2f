/*
 * Renders one saved material preset as a clickable card row in a lazy list. The class holds the
 * preset list, the selection callback and a shared added-count state, and each Item call reads the
 * preset at its index. The click handler is a MaterialPickerSelectAction that receives the
 * callback, the preset and the same counter object.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.edsschein.R
import com.example.edsschein.model.SavedMaterialPreset

internal class MaterialPickerItemContent(
    private val items: List<SavedMaterialPreset>,
    private val onSelectMaterial: (SavedMaterialPreset) -> Unit,
    private val addedCount: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Throws if index is outside the list, so the lazy list must be sized from this same items
        // list.
        val preset = items[index]
        // Keyed on the preset and the callback, so the click action is rebuilt only when either
        // one changes and otherwise stays the same object across recompositions.
        val onClick = remember(preset, onSelectMaterial) {
            MaterialPickerSelectAction(
                onSelectMaterial = onSelectMaterial,
                item = preset,
                addedCount = addedCount,
            )
        }
        OutlinedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight makes the text column take all width left over after the icon, which
                // keeps the icon pinned to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = preset.article,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    // Blank fields are dropped before joining. For example, "10" and "2,50" give
                    // "10 · 2,50", "10" with a blank price gives "10", and two blanks give an
                    // empty string.
                    val subtitle = listOfNotNull(
                        preset.defaultPerOrder.takeIf { it.isNotBlank() },
                        preset.defaultPricePerUnit.takeIf { it.isNotBlank() },
                    ).joinToString(" · ")
                    // Skips the second line entirely when both fields are blank, so no empty text
                    // row is laid out.
                    if (subtitle.isNotEmpty()) {
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // The icon only marks the action; the click is handled by the whole card.
                Icon(
                    painter = painterResource(R.drawable.ic_add),
                    contentDescription = "Einfügen",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
