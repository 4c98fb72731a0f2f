/*
 * Supplies the German confirm and cancel button labels for the date picker dialog as single
 * RowScope lambdas that fit a button's content slot.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object GermanDatePickerDialogPieces {
  val confirmButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Übernehmen")
  }

  val dismissButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Abbrechen")
  }
}
