package com.example.edsschein.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.edsschein.model.NormalizedPoint
import com.example.edsschein.model.SignatureStroke

// The button labels are the lambdas of SignaturePadPieces.

/**
 * Width to height of the pad. The PDF's signature box (EdsPdfTemplateLayout: from 0.78 to 0.952
 * of the page width, 0.042 of the page height less 2 pt; on A4 about 102 x 33 pt) is about three
 * times as wide as high, so a signature drawn here keeps its shape when the normalized points are
 * placed into that box.
 */
const val SIGNATURE_PAD_ASPECT_RATIO = 3f

// The ink of the signature in the PDF (EdsPdfProcessor draws it in 18/42/110).
private val SignatureInk = Color(0xFF122A6E)

/**
 * A pad to sign on. Each drag becomes one [SignatureStroke] whose points are normalized to 0..1
 * of the pad's width and height (0,0 top left); it is handed to [onStrokeFinished] when the finger
 * lifts. [strokes] are drawn, plus the stroke in progress.
 */
@Composable
fun SignaturePad(
    strokes: List<SignatureStroke>,
    onStrokeFinished: (SignatureStroke) -> Unit,
    modifier: Modifier = Modifier,
) {
    val currentOnStrokeFinished by rememberUpdatedState(onStrokeFinished)
    val activePoints = remember { mutableStateListOf<NormalizedPoint>() }
    val shape = RoundedCornerShape(12.dp)

    Canvas(
        modifier = modifier
            .aspectRatio(SIGNATURE_PAD_ASPECT_RATIO)
            .clip(shape)
            .background(Color.White)
            .border(1.dp, MaterialTheme.colorScheme.outline, shape)
            .semantics { contentDescription = "Unterschriftsfeld" }
            .pointerInput(Unit) {
                // Every touch on the pad draws, from the first contact on (no touch slop), so the
                // surrounding scroll never takes it; a tap leaves a dot.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    down.consume()
                    activePoints.clear()
                    activePoints += normalize(down.position, size)
                    drag(down.id) { change ->
                        change.consume()
                        activePoints += normalize(change.position, size)
                    }
                    if (activePoints.isNotEmpty()) {
                        currentOnStrokeFinished(SignatureStroke(activePoints.toList()))
                    }
                    activePoints.clear()
                }
            },
    ) {
        strokes.forEach { drawSignatureStroke(it.points) }
        drawSignatureStroke(activePoints)
    }
}

private fun normalize(position: Offset, size: IntSize): NormalizedPoint = NormalizedPoint(
    x = (position.x / size.width.coerceAtLeast(1)).coerceIn(0f, 1f),
    y = (position.y / size.height.coerceAtLeast(1)).coerceIn(0f, 1f),
)

private fun DrawScope.drawSignatureStroke(points: List<NormalizedPoint>) {
    if (points.isEmpty()) return
    // The line width follows the pad's width, as the PDF's 1.45 pt follows its box.
    val lineWidth = (size.width * 0.012f).coerceAtLeast(2f)
    val first = points.first()
    if (points.size == 1) {
        drawCircle(SignatureInk, radius = lineWidth / 2, center = Offset(first.x * size.width, first.y * size.height))
        return
    }
    val path = Path().apply {
        moveTo(first.x * size.width, first.y * size.height)
        for (index in 1 until points.size) {
            lineTo(points[index].x * size.width, points[index].y * size.height)
        }
    }
    drawPath(path, SignatureInk, style = Stroke(width = lineWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * "Groß unterschreiben": the pad across the whole width of the screen, starting from [initialStrokes].
 * "Löschen" empties it, "Schließen" leaves the signature as it was, "Übernehmen" hands the strokes
 * drawn here to [onConfirm].
 */
@Composable
fun SignaturePadDialog(
    initialStrokes: List<SignatureStroke>,
    onDismiss: () -> Unit,
    onConfirm: (List<SignatureStroke>) -> Unit,
) {
    val strokes = remember { mutableStateListOf<SignatureStroke>().apply { addAll(initialStrokes) } }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(text = "Unterschrift des Kunden", style = MaterialTheme.typography.titleMedium)
                SignaturePad(
                    strokes = strokes,
                    onStrokeFinished = { strokes += it },
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    TextButton(onClick = { strokes.clear() }, content = SignaturePadPieces.clearButtonContent)
                    TextButton(onClick = onDismiss, content = SignaturePadPieces.closeButtonLabel)
                }
                Button(
                    onClick = { onConfirm(strokes.toList()) },
                    modifier = Modifier.fillMaxWidth(),
                    content = SignaturePadPieces.applyButtonLabel,
                )
            }
        }
    }
}
