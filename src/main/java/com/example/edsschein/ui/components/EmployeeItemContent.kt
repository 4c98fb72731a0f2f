package com.example.edsschein.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

class EmployeeItemContent(
    private val items: List<String>,
    private val onRemoveEmployee: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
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
