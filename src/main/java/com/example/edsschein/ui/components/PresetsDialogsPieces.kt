/*
 * Collects the German labels, placeholders, icons and hints used by the employee and material
 * preset dialogs as composable lambdas in one object. RowScope lambdas fill button content slots,
 * and LazyItemScope lambdas can only be used as item content inside a lazy list. Lambdas with no
 * receiver fit any composable slot, such as a text field's label or placeholder. Some entries
 * share the same text but stay separate, so each dialog can be relabelled on its own.
 */
package com.example.edsschein.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.edsschein.R

internal object PresetsDialogsPieces {
  val presetsDoneButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Fertig")
  }

  val defaultEmployeeLabel: @Composable
  () -> Unit = @Composable {
    Text(text = "Mitarbeiter")
  }

  val defaultEmployeePlaceholder: @Composable
  () -> Unit = @Composable {
    Text(text = "Ihr Name")
  }

  val saveDefaultEmployeeButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Speichern")
  }

  val newEmployeeLabel: @Composable
  () -> Unit = @Composable {
    Text(text = "Name hinzufügen")
  }

  val addEmployeeButtonContent: @Composable
  RowScope.() -> Unit = @Composable {
    // This add button shows only an icon, so its content description is what a screen reader
    // announces; saveMaterialButtonContent pairs the icon with text and leaves the description
    // null.
    Icon(
      painter = painterResource(id = R.drawable.ic_add),
      contentDescription = "Hinzufügen",
      modifier = Modifier.size(18.dp)
    )
  }

  val noEmployeesHint: @Composable
  LazyItemScope.() -> Unit = @Composable {
    // The muted onSurfaceVariant colour and bodySmall style mark this as a hint rather than an
    // entry in the list.
    Text(
      text = "Noch keine weiteren Mitarbeiter gespeichert. Namen werden beim Exportieren auch automatisch gemerkt.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )
  }

  val removeEmployeeIcon: @Composable
  () -> Unit = @Composable {
    // Identical to removeMaterialIcon but kept separate, so either dialog's delete icon can change
    // without affecting the other.
    Icon(
      painter = painterResource(id = R.drawable.ic_delete),
      contentDescription = "Entfernen",
      modifier = Modifier.size(18.dp)
    )
  }

  val newMaterialArticleLabel: @Composable
  () -> Unit = @Composable {
    Text(text = "Artikel / Komponente")
  }

  val newMaterialPerOrderLabel: @Composable
  () -> Unit = @Composable {
    Text(text = "lt. Auftrag")
  }

  val newMaterialPriceLabel: @Composable
  () -> Unit = @Composable {
    Text(text = "Preis/EH (opt.)")
  }

  val saveMaterialButtonContent: @Composable
  RowScope.() -> Unit = @Composable {
    // The icon needs no description because the text that follows names the action; the 6 dp
    // spacer here is narrower than the 8 dp used in the PDF dialog's buttons.
    Icon(
      painter = painterResource(id = R.drawable.ic_add),
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Material speichern")
  }

  val removeMaterialIcon: @Composable
  () -> Unit = @Composable {
    Icon(
      painter = painterResource(id = R.drawable.ic_delete),
      contentDescription = "Entfernen",
      modifier = Modifier.size(18.dp)
    )
  }

  val materialSearchPlaceholder: @Composable
  () -> Unit = @Composable {
    Text(text = "Material suchen …")
  }

  val noMatchingMaterialsHint: @Composable
  LazyItemScope.() -> Unit = @Composable {
    // Unlike noEmployeesHint, this hint adds 12 dp of vertical padding so it has space above and
    // below within the list.
    Text(
      text = "Keine passenden Vorlagen gefunden.",
      modifier = Modifier.padding(vertical = 12.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )
  }

  val editPresetsButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Vorlagen bearbeiten")
  }

  /**
   * Shares its text with presetsDoneButtonLabel but stays a separate lambda, so the picker and the
   * preset editor can be relabelled independently.
   */
  val pickerDoneButtonLabel: @Composable
  RowScope.() -> Unit = @Composable {
    Text(text = "Fertig")
  }
}
