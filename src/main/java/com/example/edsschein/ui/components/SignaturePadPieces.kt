/*
 * Holds the German button contents for the signature pad: a clear button with a delete icon and
 * text, plus close and apply labels. Each is a single RowScope lambda that goes into a button's
 * content slot.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.edsschein.R

internal object SignaturePadPieces {
  val clearButtonContent: @Composable
  RowScope.() -> Unit = @Composable {
    // The icon is decorative, with a null description, because the text beside it already names
    // the action; the 18 dp size and 6 dp gap match the material save button in the preset
    // dialogs.
    Icon(
      painter = painterResource(id = R.drawable.ic_delete),
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Löschen")
  }

  val closeButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Schließen")
  }

  val applyButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Übernehmen")
  }
}
