/*
 * Feeds each UserPresets emission from a flow into the view model's _uiState, replacing the stored
 * presets and sometimes prefilling the labor form.
 */
package com.example.edsschein.ui

import com.example.edsschein.model.UserPresets
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class EdsPresetsCollector(private val model: EdsViewModel) : FlowCollector<UserPresets> {

    override suspend fun emit(presets: UserPresets) {
        // Comparing the old state.presets with the new value means only a default employee going
        // from blank to non-blank fills the single empty labor row; later default changes leave
        // the form alone.
        model._uiState.update { state ->
            state.copy(
                presets = presets,
                form = if (
                    state.hasImportedPdf &&
                    presets.defaultEmployee.isNotBlank() &&
                    state.form.laborRows.size == 1 &&
                    state.form.laborRows.first().employee.isBlank() &&
                    state.presets.defaultEmployee.isBlank()
                ) {
                    val firstRow = state.form.laborRows.first()
                    state.form.copy(
                        laborRows = listOf(firstRow.copy(employee = presets.defaultEmployee)),
                    )
                } else {
                    state.form
                },
            )
        }
    }
}
