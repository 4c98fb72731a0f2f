/*
 * Supplies ready-made Compose content for the work-order screen: the top-bar title, icon slots,
 * button interiors, field labels and placeholders, a three-step help card, and two previews of the
 * whole screen. Every piece is a composable lambda stored in a val of one object, so callers can
 * pass the same instance into a slot parameter instead of writing the content inline. Lambdas with
 * a RowScope receiver fill button rows, the single ColumnScope one fills a card, and the plain
 * ones fill label, placeholder, icon and title slots. The preview lambdas hand a sample EdsUiState
 * and no-op callbacks to EdsAppScreen, so they render but never react to input.
 */
package com.example.edsschein.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.edsschein.R
import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.model.LaborRow
import com.example.edsschein.model.MaterialRow
import com.example.edsschein.model.UserPresets
import com.example.edsschein.model.WorkOrderFormState

import java.io.File

/**
 * As an object, its vals are created once, on first use, and then shared by every caller. None of
 * them takes parameters, so what they draw depends only on the surrounding MaterialTheme.
 */
internal object EdsAppScreenPieces {
    //region -------- EdsAppScreen (Screen) --------
    internal val topBarTitle: @Composable (() -> Unit) = {
        Column {
            // maxLines = 1 with an ellipsis keeps each text on a single line, so a narrow top bar
            // shortens the title instead of wrapping it and growing taller.
            Text(
                text = "EDS Arbeitsauftrag",
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleLarge,
            )
            // The subtitle uses the primary color and the small label style, and it is cut off the
            // same way as the title.
            Text(
                text = "Gas · Wasser · Heizung",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
    /**
     * The content description names the action because this icon is the only thing in its slot,
     * unlike the button icons below, which sit next to a text.
     */
    internal val presetsIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_bookmarks),
            contentDescription = "Vorlagen verwalten",
        )
    }
    internal val aboutIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_info),
            contentDescription = "Über die App",
        )
    }
    /**
     * Icons with a null content description are decorative, because the Text beside them already
     * labels the button. The 4 dp gap here is narrower than the 6 dp used in the other button
     * rows.
     */
    internal val newButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_upload_file),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text("Neu")
    }
    /**
     * This icon carries its own description in addition to the matching text label.
     */
    internal val previewButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_visibility),
            contentDescription = "Vorschau",
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Vorschau")
    }
    /**
     * Only Speichern and Teilen are limited to one line with an ellipsis, so in a tight row these
     * two labels shorten while Neu and Vorschau have no line limit.
     */
    internal val saveButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_save),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Speichern", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    internal val shareButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_share),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Teilen", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    /**
     * The Box centers the 42 dp icon in whatever space the caller gives it. The tint comes from
     * the theme's primary color instead of a fixed color.
     */
    internal val emptyStateIcon: @Composable (() -> Unit) = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_description),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(42.dp),
            )
        }
    }
    /**
     * The receiver is ColumnScope, yet the content opens its own Column so that it can add 16 dp
     * padding and a 12 dp gap between the heading and each step.
     */
    internal val howItWorksCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "So funktioniert es",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Step numbers are passed as the strings "1" to "3", and the rows appear in the order
            // these calls are written.
            StepHintRow(
                n = "1",
                text = "Arbeitsauftrag-PDF auswählen (oder direkt aus E-Mail / WhatsApp teilen)",
            )
            StepHintRow(
                n = "2",
                text = "Arbeiten, Material & Zeiten eintragen — bei Platzmangel entsteht automatisch Seite 2 (Beiblatt)",
            )
            StepHintRow(
                n = "3",
                text = "Kundenunterschrift erfassen und das fertig ausgefüllte PDF speichern oder senden",
            )
        }
    }
    internal val mitarbeiterLabel: @Composable (() -> Unit) = {
        Text("Mitarbeiter")
    }
    internal val terminAbLabel: @Composable (() -> Unit) = {
        Text("Termin ab")
    }
    /**
     * The placeholder shows the expected input as a date followed by a time, in the same shape as
     * the sample start in the labor row of the loaded preview.
     */
    internal val terminAbPlaceholder: @Composable (() -> Unit) = {
        Text("z. B. 04.12.2026 08:30")
    }
    /**
     * This uses the same drawable and description as the other two calendar icons. Each field has
     * its own val, so changing one leaves the others as they are.
     */
    internal val terminAbCalendarIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_calendar),
            contentDescription = "Datum aus Kalender wählen",
        )
    }
    internal val bestellerLabel: @Composable (() -> Unit) = {
        Text("Besteller")
    }
    internal val performedWorkLabel: @Composable (() -> Unit) = {
        Text("Beschreibung der Arbeiten")
    }
    internal val performedWorkPlaceholder: @Composable (() -> Unit) = {
        Text("z. B. Wasserschaden lokalisiert, Eckventil getauscht, Dichtheitsprüfung durchgeführt …")
    }
    /**
     * The 16 dp icon is slightly smaller than the 18 dp used in the main action buttons.
     */
    internal val fromPresetButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_bookmarks),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Aus Vorlage")
    }
    /**
     * The leading plus sign is part of the string, not an icon.
     */
    internal val addMaterialRowButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("+ Weitere Materialzeile hinzufügen")
    }
    internal val addLaborRowButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("+ Weitere Arbeitszeitzeile hinzufügen")
    }
    internal val signatureDateLabel: @Composable (() -> Unit) = {
        Text("Datum")
    }
    /**
     * This is a date-only pattern, unlike the date-and-time placeholders, and it matches the
     * signatureDate value used in the loaded preview.
     */
    internal val signatureDatePlaceholder: @Composable (() -> Unit) = {
        Text("TT.MM.JJJJ")
    }
    internal val signatureDateCalendarIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_calendar),
            contentDescription = "Datum aus Kalender wählen",
        )
    }
    internal val clearSignatureButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Löschen")
    }
    /**
     * It follows the same icon, 6 dp gap and text layout as the other action buttons, with no line
     * limit on the text.
     */
    internal val largeSignatureButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_draw),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Groß unterschreiben")
    }
    /**
     * The text is colored onPrimary, so it is readable only when the caller draws it on a
     * primary-colored background. The padding sets the badge's size around the text.
     */
    internal val continuationBadgeText: @Composable (() -> Unit) = {
        Text(
            text = "+ Beiblatt",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    /**
     * It is tinted primary and sized 18 dp, and its description is its only label because the
     * lambda holds no text.
     */
    internal val saveAsPresetIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_bookmarks),
            contentDescription = "Als Vorlage speichern",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
    /**
     * It is identical to removeLaborRowIcon. Both use onSurfaceVariant, so the delete action looks
     * muted next to the row's fields.
     */
    internal val removeMaterialRowIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "Zeile entfernen",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * The column labels for a material row are written as literal strings rather than string
     * resources, so changing their wording means editing these vals directly.
     */
    internal val materialPosLabel: @Composable (() -> Unit) = {
        Text("Pos")
    }
    internal val materialArticleLabel: @Composable (() -> Unit) = {
        Text("Komponenten / Artikel")
    }
    internal val materialPerOrderLabel: @Composable (() -> Unit) = {
        Text("lt. Auftrag")
    }
    internal val materialPriceLabel: @Composable (() -> Unit) = {
        Text("Preis/EH")
    }
    internal val materialAdditionalLabel: @Composable (() -> Unit) = {
        Text("zusätzlich")
    }
    /**
     * It uses labelMedium instead of the default Material 3 button style, labelLarge, so this
     * button's text is smaller than the others.
     */
    internal val fillNowButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            "Jetzt eintragen",
            style = MaterialTheme.typography.labelMedium,
        )
    }
    internal val removeLaborRowIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "Zeile entfernen",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * The labor-row labels follow the field order of a labor row in the screen: employee, date and
     * start, then the three short numeric fields.
     */
    internal val laborEmployeeLabel: @Composable (() -> Unit) = {
        Text("Name des Mitarbeiters")
    }
    internal val laborDateStartLabel: @Composable (() -> Unit) = {
        Text("Datum / Beginn")
    }
    internal val laborDateStartPlaceholder: @Composable (() -> Unit) = {
        Text("z. B. 04.12.2026 08:00")
    }
    internal val laborDateStartCalendarIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_calendar),
            contentDescription = "Datum aus Kalender wählen",
        )
    }
    /**
     * Only the hours field gets a suffix. The two labels after it have no suffix here.
     */
    internal val laborWorkHoursLabel: @Composable (() -> Unit) = {
        Text("AZ")
    }
    internal val laborWorkHoursSuffix: @Composable (() -> Unit) = {
        Text("Std.")
    }
    internal val laborTravelTimeLabel: @Composable (() -> Unit) = {
        Text("Weg")
    }
    internal val laborFlatRateLabel: @Composable (() -> Unit) = {
        Text("FP")
    }
    //endregion

    //region -------- EdsAppScreen (Preview) --------
    internal val emptyStatePreview: @Composable () -> Unit = {
        // Zeigt den Leerzustand ohne eingelesenes PDF
        EdsAppScreen(
            EdsUiState(presets = UserPresets("A. Beispiel")),
            {},
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }

    /**
     * EdsAppScreen is called with positional arguments: the state, then 27 callbacks, of which the
     * sixth and eleventh take two parameters. Their order must match the screen's parameter list,
     * so adding or moving a parameter there means changing both previews the same way. This sample
     * fills every section with one material row, one labor row, a signature date and two employee
     * names in the presets. The File is only a path built from a name and is not opened in this
     * lambda.
     */
    internal val loadedOrderPreview: @Composable () -> Unit = {
        // Zeigt einen eingelesenen Auftrag mit ausgefülltem Formular
        EdsAppScreen(
            EdsUiState(
                importedPdfFile = File("preview.pdf"),
                metadata = ImportedOrderMetadata(
                    "Arbeitsauftrag_20262802.pdf",
                    "20262802",
                    "2307312",
                    "WEG 1000 Musterstadt, Beispielgasse 1 · p. A. Hausverwaltung",
                    "1000 Musterstadt, Beispielgasse 1/2/3 - Fr. Musterfrau und Hr. Mustermann",
                    "Meldung Wasserschaden",
                ),
                form = WorkOrderFormState(
                    signatureDate = "04.12.2026",
                    performedWork = "Undichte Verschraubung am Kaltwasseranschluss erneuert und Dichtheitsprüfung durchgeführt.",
                    materialRows = listOf(
                        MaterialRow("1", "Eckventil 1/2\" Chrom", "1 Stk", "24,50 €", ""),
                    ),
                    laborRows = listOf(
                        LaborRow("A. Beispiel", "04.12.2026 08:30", "1,5", "0,5", "1"),
                    ),
                ),
                presets = UserPresets("A. Beispiel", listOf("A. Beispiel", "B. Muster")),
            ),
            {},
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
    //endregion

}
