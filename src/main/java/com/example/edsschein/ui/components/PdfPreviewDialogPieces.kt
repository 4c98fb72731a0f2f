/*
 * Provides the German labels and icons for the PDF preview dialog: a done label, previous and next
 * page icons, and save and share buttons. Each is kept as one shared composable lambda, and the
 * button contents use a RowScope receiver so they can fill a button's row.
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

internal object PdfPreviewDialogPieces {
  val doneButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Fertig")
  }

  val previousPageIcon: @Composable
  () -> Unit = @Composable {
    // The page icons set a content description because they show no text of their own, unlike the
    // save and share icons, whose text beside them names the action.
    Icon(
      painter = painterResource(id = R.drawable.ic_chevron_left),
      contentDescription = "Vorherige Seite"
    )
  }

  val nextPageIcon: @Composable
  () -> Unit = @Composable {
    Icon(
      painter = painterResource(id = R.drawable.ic_chevron_right),
      contentDescription = "Nächste Seite"
    )
  }

  val saveButtonContent: @Composable
  RowScope.() -> Unit = @Composable {
    // contentDescription is null because the Text that follows already names the action; the 18 dp
    // icon and 8 dp spacer lay icon and label out in one row.
    Icon(
      painter = painterResource(id = R.drawable.ic_save),
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Speichern")
  }

  val shareButtonContent: @Composable
  RowScope.() -> Unit = @Composable {
    // Same icon size and spacing as saveButtonContent, so the two buttons line up.
    Icon(
      painter = painterResource(id = R.drawable.ic_share),
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Teilen")
  }
}
