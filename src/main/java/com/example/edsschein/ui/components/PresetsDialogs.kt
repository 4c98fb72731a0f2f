/*
 * Compose dialogs for managing employee and material presets, and for picking material presets
 * into a form. PresetsDialog keeps what the user types in remembered local state, hands each
 * finished entry to a callback and then clears the field. Its lists are derived from the presets
 * argument on each recomposition, so an added or removed entry appears only once the caller passes
 * updated presets. MaterialPickerDialog refilters the presets by a search query on every
 * recomposition and keeps a tap counter that lasts while the dialog stays composed. The card
 * composables draw single rows and report removals through their callbacks.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.edsschein.model.SavedMaterialPreset
import com.example.edsschein.model.UserPresets

// The labels and list texts are the lambdas of PresetsDialogsPieces.

/**
 * "Vorlagen verwalten": the default employee, the further known employees and the material presets.
 * Every change goes straight to its callback; "Fertig" closes.
 */
@Composable
fun PresetsDialog(
    presets: UserPresets,
    onDismiss: () -> Unit,
    onSetDefaultEmployee: (String) -> Unit,
    onAddEmployee: (String) -> Unit,
    onRemoveEmployee: (String) -> Unit,
    onAddMaterialPreset: (SavedMaterialPreset) -> Unit,
    onRemoveMaterialPreset: (String) -> Unit,
) {
    // Keyed on the stored default, so the field is reset whenever the caller passes a different
    // default, discarding any unsaved typing; otherwise edits survive recomposition.
    var defaultEmployee by remember(presets.defaultEmployee) { mutableStateOf(presets.defaultEmployee) }
    // These new-entry fields have no key, so they start empty and keep their text only while the
    // dialog stays in composition.
    var newEmployee by remember { mutableStateOf("") }
    var article by remember { mutableStateOf("") }
    var perOrder by remember { mutableStateOf("") }
    var pricePerUnit by remember { mutableStateOf("") }
    // allEmployees puts the default first; the list shows the others ("weitere Mitarbeiter").
    val employees = presets.allEmployees.filterNot { it.equals(presets.defaultEmployee.trim(), ignoreCase = true) }
    // Shown unfiltered and in the stored order; unlike the employees, no entry is excluded.
    val materials = presets.savedMaterials

    // No cancel button: every change has already gone to its callback, so both the button and an
    // outside tap only call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss, content = PresetsDialogsPieces.presetsDoneButtonLabel)
        },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // String keys let LazyColumn keep each section's state when list entries above or
                // below it come and go.
                item(key = "default") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The title sits inside the first list item rather than the dialog's title
                        // slot, so it scrolls away with the content.
                        Text(text = "Vorlagen verwalten", style = MaterialTheme.typography.titleLarge)
                        PresetsHeading("Standard-Mitarbeiter")
                        OutlinedTextField(
                            value = defaultEmployee,
                            onValueChange = { defaultEmployee = it },
                            label = PresetsDialogsPieces.defaultEmployeeLabel,
                            placeholder = PresetsDialogsPieces.defaultEmployeePlaceholder,
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Sends the field text as typed, with no trimming and no enabled check, so
                        // a blank value also reaches onSetDefaultEmployee.
                        Button(
                            onClick = { onSetDefaultEmployee(defaultEmployee) },
                            content = PresetsDialogsPieces.saveDefaultEmployeeButtonLabel,
                        )
                    }
                }
                item(key = "employees") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        PresetsHeading("Weitere Mitarbeiter")
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = newEmployee,
                                onValueChange = { newEmployee = it },
                                label = PresetsDialogsPieces.newEmployeeLabel,
                                singleLine = true,
                                modifier = Modifier.weight(1f).padding(end = 8.dp),
                            )
                            // Enabled only for non-blank text, but the untrimmed text is passed; "
                            // Anna " arrives with its spaces. The field is cleared whatever the
                            // callback does with it.
                            FilledTonalButton(
                                onClick = {
                                    onAddEmployee(newEmployee)
                                    newEmployee = ""
                                },
                                enabled = newEmployee.isNotBlank(),
                                content = PresetsDialogsPieces.addEmployeeButtonContent,
                            )
                        }
                    }
                }
                // With allEmployees ["Max", "Anna"] and default " max ", the trimmed,
                // case-insensitive match drops "Max" and leaves ["Anna"]; only when nothing
                // remains does this hint appear.
                if (employees.isEmpty()) {
                    item(key = "no-employees", content = PresetsDialogsPieces.noEmployeesHint)
                } else {
                    // Built from the current employees and callback, then invoked once per index
                    // below.
                    val employeeItem = EmployeeItemContent(employees, onRemoveEmployee)
                    // Keys must be unique across the whole LazyColumn, so the "employee:" prefix
                    // keeps names apart from "default", "materials" and the "material:" keys.
                    items(
                        count = employees.size,
                        key = EmployeeItemKey({ "employee:$it" }, employees),
                        contentType = EmployeeItemContentType({ null }, employees),
                    ) { index -> employeeItem(this, index) }
                }
                item(key = "materials") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        PresetsHeading("Materialvorlagen")
                        // Only this article field must be non-blank before a preset can be saved.
                        OutlinedTextField(
                            value = article,
                            onValueChange = { article = it },
                            label = PresetsDialogsPieces.newMaterialArticleLabel,
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = perOrder,
                                onValueChange = { perOrder = it },
                                label = PresetsDialogsPieces.newMaterialPerOrderLabel,
                                singleLine = true,
                                modifier = Modifier.weight(1f),
                            )
                            OutlinedTextField(
                                value = pricePerUnit,
                                onValueChange = { pricePerUnit = it },
                                label = PresetsDialogsPieces.newMaterialPriceLabel,
                                singleLine = true,
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // All three strings go into the preset raw; quantity and price may be
                        // blank, and the fields are cleared after the callback returns.
                        Button(
                            onClick = {
                                onAddMaterialPreset(SavedMaterialPreset(article, perOrder, pricePerUnit))
                                article = ""
                                perOrder = ""
                                pricePerUnit = ""
                            },
                            enabled = article.isNotBlank(),
                            content = PresetsDialogsPieces.saveMaterialButtonContent,
                        )
                    }
                }
                // The remove callback is reduced to the preset's article string, so the caller
                // identifies the preset by article alone.
                val materialItem = MaterialItemContent(materials) { onRemoveMaterialPreset(it.article) }
                // No empty-state hint here: with no saved materials, nothing is listed under the
                // heading.
                items(
                    count = materials.size,
                    key = MaterialItemKey({ "material:${it.article}" }, materials),
                    contentType = MaterialItemContentType(MaterialItemNullContentType, materials),
                ) { index -> materialItem(this, index) }
            }
        },
    )
}

@Composable
private fun PresetsHeading(text: String) {
    // One heading style for the three sections of PresetsDialog.
    Text(text = text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

/** One known employee in the presets dialog: the name and a remove button. */
@Composable
fun EmployeeCardContent(employee: String, onRemoveEmployee: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the remaining width, so the remove button stays at the row's end and
        // long names wrap instead of pushing it out.
        Text(text = employee, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // Reports the name exactly as displayed, so removal matches on that string.
        IconButton(onClick = { onRemoveEmployee(employee) }, content = PresetsDialogsPieces.removeEmployeeIcon)
    }
}

/** One material preset in the presets dialog: article, quantity and price, and a remove button. */
@Composable
fun MaterialCardContent(onRemoveMaterial: (SavedMaterialPreset) -> Unit, preset: SavedMaterialPreset) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f).padding(vertical = 8.dp)) {
            Text(text = preset.article, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            // Non-blank values are joined with " · "; "2 Stk" and "" give "2 Stk", and two blanks
            // give an empty string, which skips the second line.
            val details = listOf(preset.defaultPerOrder, preset.defaultPricePerUnit)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            if (details.isNotEmpty()) {
                Text(
                    text = details,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Hands over the whole preset; PresetsDialog narrows it to the article before calling
        // onRemoveMaterialPreset.
        IconButton(onClick = { onRemoveMaterial(preset) }, content = PresetsDialogsPieces.removeMaterialIcon)
    }
}

/**
 * "Aus Vorlage": a search field over the material presets; a tap on one hands it to
 * [onSelectMaterial] (which fills the first empty material row) and counts it in the title. The
 * dialog stays open for more; "Vorlagen bearbeiten" calls [onEditPresets], "Fertig" closes.
 */
@Composable
fun MaterialPickerDialog(
    presets: List<SavedMaterialPreset>,
    onSelectMaterial: (SavedMaterialPreset) -> Unit,
    onEditPresets: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unkeyed, so the search text and the counter below reset only when the dialog leaves
    // composition.
    var query by remember { mutableStateOf("") }
    // Kept as the state object rather than a delegated Int so it can be passed on; the title reads
    // intValue and so recomposes when the count changes.
    val addedCount = remember { mutableIntStateOf(0) }
    // A blank or all-space query shows every preset; otherwise the trimmed query must occur in the
    // article ignoring case, so "  kab " matches "Kabel 3x1,5".
    val filtered = presets
        .filter { query.isBlank() || it.article.contains(query.trim(), ignoreCase = true) }
    // Rebuilt on each recomposition from the current filtered list, so item indices refer to the
    // presets actually shown.
    val itemContent = MaterialPickerItemContent(filtered, onSelectMaterial, addedCount)

    // "Vorlagen bearbeiten" sits in the dismiss slot but only calls onEditPresets; closing is left
    // to that callback or to onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss, content = PresetsDialogsPieces.pickerDoneButtonLabel)
        },
        dismissButton = {
            TextButton(onClick = onEditPresets, content = PresetsDialogsPieces.editPresetsButtonLabel)
        },
        title = {
            val count = addedCount.intValue
            Text(if (count > 0) "Material aus Vorlage ($count eingefügt)" else "Material aus Vorlage")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only a placeholder, no label, so the hint vanishes as soon as the user types.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = PresetsDialogsPieces.materialSearchPlaceholder,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One hint covers both cases, an empty preset list and a query that matches
                    // nothing.
                    if (filtered.isEmpty()) {
                        item(content = PresetsDialogsPieces.noMatchingMaterialsHint)
                    } else {
                        // The key lambda casts its argument to SavedMaterialPreset and uses the
                        // article, so items keep their identity while the filter changes around
                        // them.
                        items(
                            count = filtered.size,
                            key = MaterialPickerItemsKeyAdapter({ (it as SavedMaterialPreset).article }, filtered),
                            contentType = MaterialPickerItemsContentTypeAdapter(MaterialPickerItemsDefaultContentType, filtered),
                        ) { index ->
                            with(itemContent) { Item(index) }
                        }
                    }
                }
            }
        },
    )
}
