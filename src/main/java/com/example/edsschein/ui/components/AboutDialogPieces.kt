/*
 * Holds the fixed German-language content slots of the about dialog as composable lambdas in one
 * object, so each slot is a single instance reused on every composition. title and body are plain
 * content lambdas, and closeButtonLabel takes a RowScope receiver so it fits a button's content
 * slot. body nests infoCardContent inside a tinted card, and preview shows the whole dialog.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AboutDialogPieces {
  val closeButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Schließen")
  }

  val title: @Composable
  () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text(
        text = "E D S",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 2.sp,
        style = MaterialTheme.typography.headlineSmall,
      )
      Spacer(modifier = Modifier.height(3.dp))
      // clip comes before background so the fill is drawn inside the 2 dp rounded shape; with the
      // order reversed the 72 by 3 dp accent bar would have square corners.
      Box(
        modifier = Modifier.width(72.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.primary),
      )
    }
  }

  val infoCardContent: @Composable
  () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(12.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.Start
    ) {
      AboutInfoRow(label = "Entwickelt von", value = "Jonas Beispiel")
      // Each divider uses the outline colour at 25 % alpha, so the three rows are separated
      // without strong lines; the same divider sits between every pair of rows.
      HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
      AboutInfoRow(label = "Einsatzbereich", value = "EDS Anlagenbau und Installation")
      HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
      AboutInfoRow(label = "Datenspeicherung", value = "Lokal auf diesem Gerät (Room)")
    }
  }

  val body: @Composable
  () -> Unit = @Composable {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.Start
    ) {
      Text(
        text = "Digitales Ausfüllen, Vorschau und Unterschreiben von EDS-Arbeitsaufträgen direkt als PDF.",
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
      )
      // infoCardContent is only read when body runs, after the object is fully initialised, so the
      // card always gets the lambda declared above; surfaceVariant at 50 % alpha tints the card
      // against the dialog.
      Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        content = AboutDialogPieces.infoCardContent
      )
      Text(
        text = "Alle gespeicherten Mitarbeiter, Materialvorlagen und PDF-Dokumente verbleiben ausschließlich lokal auf diesem Gerät.",
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }

  val preview: @Composable
  () -> Unit = @Composable {
    // Renders the full dialog with an onDismiss that does nothing, so a dismiss in the preview has
    // no effect.
    AboutDialog(
      onDismiss = { }
    )
  }
}
