package com.example.edsschein.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// Called from an items { index -> } lambda: a class cannot stand for a composable function type
// (the Compose compiler gives its invoke the composer parameters but not the supertype).
class EmployeeItemContent(
    private val items: List<String>,
    private val onRemoveEmployee: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items. This list must be the one whose size the lazy list was
        // given, or cards show the wrong employee.
        val employee = items[index]
        OutlinedCard(
            shape = RoundedCornerShape(10.dp)
        ) {
            EmployeeCardContent(
                employee = employee,
                onRemoveEmployee = onRemoveEmployee
            )
        }
    }
}
