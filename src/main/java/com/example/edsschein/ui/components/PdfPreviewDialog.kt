/*
 * Shows already rendered PDF page bitmaps in a nearly full-screen dialog and leaves all actions to
 * the caller through its three callbacks. The only state held here is the current page index,
 * which lives in the composition and is reset whenever a different pages list arrives. The caller
 * drives the loading phase by switching isLoading and then supplying pages.
 */
package com.example.edsschein.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

// The button contents are the lambdas of PdfPreviewDialogPieces.

/**
 * The filled PDF as images, one page at a time: a spinner while [isLoading], then [pages] with
 * previous / next and the page number; Speichern, Teilen and Fertig ([onDismiss]).
 */
@Composable
fun PdfPreviewDialog(
    isLoading: Boolean,
    pages: List<Bitmap>,
    onSave: () -> Unit,
    onShare: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A new render starts again on its first page.
    var pageIndex by remember(pages) { mutableIntStateOf(0) }
    // getOrNull yields null for an empty list instead of throwing, which sends the content area to
    // the "Keine Seiten" branch.
    val page = pages.getOrNull(pageIndex)

    // Turning off the platform default width lets the Surface's fillMaxSize reach the window
    // edges, apart from the 12dp padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize().padding(12.dp), shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = "Vorschau", style = MaterialTheme.typography.titleMedium)
                // weight(1f) gives the page area all the height left over after the title, the
                // page navigation and the buttons, so the buttons stay on screen however tall a
                // page is.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth().background(Color(0xFFE2E8F0)),
                    contentAlignment = Alignment.Center,
                ) {
                    // isLoading is checked first, so a re-render shows the spinner even while old
                    // pages are still present.
                    when {
                        isLoading -> CircularProgressIndicator()
                        // Keying remember on the bitmap converts each page once and reuses the
                        // result on later recompositions.
                        page != null -> Image(
                            bitmap = remember(page) { page.asImageBitmap() },
                            contentDescription = "Seite ${pageIndex + 1}",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxSize(),
                        )
                        else -> Text("Keine Seiten", style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // The navigation row is left out while loading or when there are no pages, so
                // "Seite 1 von 0" can never appear.
                if (!isLoading && pages.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The enabled bounds keep pageIndex within 0..lastIndex. With 3 pages,
                        // previous is off at index 0 and next is off at index 2, which is shown as
                        // "Seite 3 von 3".
                        IconButton(
                            onClick = { pageIndex-- },
                            enabled = pageIndex > 0,
                            content = PdfPreviewDialogPieces.previousPageIcon,
                        )
                        Text(text = "Seite ${pageIndex + 1} von ${pages.size}", style = MaterialTheme.typography.bodyMedium)
                        IconButton(
                            onClick = { pageIndex++ },
                            enabled = pageIndex < pages.lastIndex,
                            content = PdfPreviewDialogPieces.nextPageIcon,
                        )
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Save and share are disabled while loading, so neither can act on a render
                    // that has not finished.
                    OutlinedButton(
                        onClick = onSave,
                        enabled = !isLoading,
                        modifier = Modifier.weight(1f),
                        content = PdfPreviewDialogPieces.saveButtonContent,
                    )
                    OutlinedButton(
                        onClick = onShare,
                        enabled = !isLoading,
                        modifier = Modifier.weight(1f),
                        content = PdfPreviewDialogPieces.shareButtonContent,
                    )
                }
                // Fertig is never disabled, so the dialog can always be closed, even during
                // loading.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    content = PdfPreviewDialogPieces.doneButtonLabel,
                )
            }
        }
    }
}
