/*
 * Runs EdsPdfProcessor on the test work order from writeTestWorkOrderPdf and reads the output back
 * with PDFBox. Inspection must return the metadata and find each layout anchor near the baselines
 * in TestWorkOrderLayout. Filling must put every form value in its area on page 1 and move
 * overflow to continuation pages. Placement is checked with textLines, which gives each text run's
 * baseline in PDF space (y grows upward), and with pathPoints, which collects moveTo/lineTo
 * coordinates so signature strokes can be located. Two short tests cover the suggested output name
 * and the date picker's German date helpers.
 */
package com.example.edsschein.pdf

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.edsschein.TEST_CUSTOMER
import com.example.edsschein.TEST_CUSTOMER_NUMBER
import com.example.edsschein.TEST_INFO
import com.example.edsschein.TEST_SITE
import com.example.edsschein.TestWorkOrderLayout
import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.model.LaborRow
import com.example.edsschein.model.MaterialRow
import com.example.edsschein.model.NormalizedPoint
import com.example.edsschein.model.SignatureStroke
import com.example.edsschein.model.WorkOrderFormState
import com.example.edsschein.ui.components.mergePickedDateWithExisting
import com.example.edsschein.ui.components.parseGermanDateToUtcMillis
import com.example.edsschein.writeTestWorkOrderPdf
import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.cos.COSNumber
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class EdsPdfRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val processor = EdsPdfProcessor()
    private lateinit var source: File

    @Before
    fun setUp() {
        // Initialization comes before any PDF is written or read; each test gets a freshly written
        // source file.
        EdsPdfProcessor.ensureInitialized(context)
        source = writeTestWorkOrderPdf(File(context.cacheDir, "src"))
    }

    @Test
    fun inspectReadsMetadataAndEveryAnchorOfTheWorkOrder() {
        // The display name is passed apart from the file and becomes the metadata's first field.
        val inspection = processor.inspectPdf(source, "Auftrag.pdf")

        assertEquals(
            ImportedOrderMetadata("Auftrag.pdf", "4711", TEST_CUSTOMER_NUMBER, TEST_CUSTOMER, TEST_SITE, TEST_INFO, 1),
            inspection.metadata,
        )
        val anchors = inspection.anchors
        // Every anchor must be found; this check relies on the anchors' toString printing each
        // field as name=value.
        assertFalse(anchors.toString(), anchors.toString().contains("=null"))
        val y = TestWorkOrderLayout::yFromTop
        // Each anchor must lie within half a point of the baseline at which the label was drawn.
        assertEquals(y(TestWorkOrderLayout.MITARBEITER_Y), anchors.mitarbeiterBaselineY!!, 0.5f)
        assertEquals(y(TestWorkOrderLayout.TERMIN_AB_Y), anchors.terminAbBaselineY!!, 0.5f)
        assertEquals(y(TestWorkOrderLayout.WORK_HEADER_Y), anchors.performedWorkHeaderY!!, 0.5f)
        assertEquals(y(TestWorkOrderLayout.MATERIALS_HEADER_Y), anchors.materialsHeaderY!!, 0.5f)
        assertEquals(y(TestWorkOrderLayout.LABOR_HEADER_Y), anchors.laborHeaderY!!, 0.5f)
        assertEquals(y(TestWorkOrderLayout.SIGNATURE_LABEL_Y), anchors.signatureLabelY!!, 0.5f)
        // Header values end at the order block's right edge; the employee column starts at its title.
        assertEquals(TestWorkOrderLayout.PAGE.width * 0.951f, anchors.headerRightEdgeX!!, 1f)
        assertEquals(TestWorkOrderLayout.PAGE.width * 0.144f, anchors.laborEmployeeX!!, 1f)
    }

    @Test
    fun fillPlacesEveryFieldOnPageOneInItsArea() {
        val form = WorkOrderFormState(
            headerMitarbeiter = "A. Beispiel",
            headerTerminAb = "04.12.2026 08:30",
            headerBesteller = "Fr. Musterfrau",
            performedWork = "Undichte Verschraubung erneuert.\nDichtheitsprüfung durchgeführt.",
            materialRows = listOf(MaterialRow("1", "Eckventil Chrom", "1 Stk", "24,50", "2 Stk")),
            laborRows = listOf(LaborRow("B. Muster", "04.12.2026 08:30", "1,5", "0,5", "1")),
            signatureDate = "05.12.2026",
            signatureStrokes = listOf(SignatureStroke(listOf(NormalizedPoint(0.1f, 0.2f), NormalizedPoint(0.9f, 0.8f)))),
        )
        // Returns the written file, which is then reopened to check what was actually stored.
        val out = processor.fillAndWritePdf(source, File(context.cacheDir, "out/filled.pdf"), form)

        PDDocument.load(out).use { doc ->
            assertEquals(1, doc.numberOfPages)
            val lines = textLines(doc, 1)
            // Gives the first run that contains the text and fails with the list of all runs, so a
            // missing value shows what did land on the page.
            fun baseline(text: String) = lines.firstOrNull { it.first.contains(text) }?.second
                ?: throw AssertionError("'$text' not on page 1: ${lines.map { it.first }}")
            listOf("A. Beispiel", "04.12.2026 08:30", "Fr. Musterfrau", "Eckventil Chrom", "1 Stk", "24,50", "2 Stk",
                "B. Muster", "1,5", "0,5", "05.12.2026").forEach { baseline(it) }
            val y = TestWorkOrderLayout::yFromTop
            // The Mitarbeiter value shares the label's baseline.
            assertEquals(y(TestWorkOrderLayout.MITARBEITER_Y), baseline("A. Beispiel"), 0.5f)
            // Both lines of work text sit below their title and above the materials table.
            listOf("Undichte Verschraubung erneuert.", "Dichtheitsprüfung durchgeführt.").forEach {
                val b = baseline(it)
                // Lower on the page means a smaller y, so each line must sit under the work title
                // (b below it) and at least 10 pt above the materials header.
                assertTrue("$it at $b", b < y(TestWorkOrderLayout.WORK_HEADER_Y) && b > y(TestWorkOrderLayout.MATERIALS_HEADER_Y) + 10f)
            }
            // The first line has the larger y, so it is printed above the second.
            assertTrue(baseline("Undichte") > baseline("Dichtheitsprüfung"))
            assertTrue(baseline("Eckventil") < y(TestWorkOrderLayout.MATERIALS_HEADER_Y))
            assertTrue(baseline("B. Muster") < y(TestWorkOrderLayout.LABOR_HEADER_Y))

            // The signature lies above its line (label + 8 pt), upright: the pad's top (y 0.2) is higher.
            val points = pathPoints(doc.getPage(0))
            // The single two-point stroke gives one moveTo and one lineTo.
            assertEquals(2, points.size)
            val line = y(TestWorkOrderLayout.SIGNATURE_LABEL_Y) + 8f
            assertTrue("$points", points.all { it.second > line && it.second < line + 50f })
            // Pad y grows downward and PDF y grows upward, so the point at pad y 0.2 must have the
            // larger PDF y.
            assertTrue("$points", points[0].second > points[1].second)
        }
    }

    @Test
    fun overflowGoesToContinuationPagesWithTheSignatureRepeated() {
        // Sixty sentences are far more than the work area holds; SCHLUSSWORT marks the very end,
        // which must land on a later page.
        val longWork = (1..60).joinToString(" ") { "Arbeitsschritt $it wurde sorgfältig ausgeführt und geprüft." } + " SCHLUSSWORT"
        // Seven material rows and six labour rows are more than the five and four rows the
        // template rules, so rows 6–7 and 5–6 must move on.
        val form = WorkOrderFormState(
            performedWork = longWork,
            materialRows = (1..7).map { MaterialRow("$it", "Artikel$it", "1 Stk") },
            laborRows = (1..6).map { LaborRow("Monteur$it", "04.12.2026", "1") },
            signatureDate = "05.12.2026",
            signatureStrokes = listOf(SignatureStroke(listOf(NormalizedPoint(0.5f, 0.5f)))),
        )
        val out = processor.fillAndWritePdf(source, File(context.cacheDir, "out/long.pdf"), form)

        PDDocument.load(out).use { doc ->
            assertTrue(doc.numberOfPages >= 2)
            // Page numbers here are 1-based and the range is inclusive.
            val first = text(doc, 1, 1)
            val rest = text(doc, 2, doc.numberOfPages)
            assertTrue(first.contains("(Fortsetzung siehe Beiblatt)"))
            (1..5).forEach { assertTrue("Artikel$it", first.contains("Artikel$it")) }
            (1..4).forEach { assertTrue("Monteur$it", first.contains("Monteur$it")) }
            listOf("Artikel6", "Artikel7", "Monteur5", "Monteur6", "SCHLUSSWORT").forEach {
                assertFalse("$it on page 1", first.contains(it))
                assertTrue("$it missing from the continuation", rest.contains(it))
            }
            // Each continuation page repeats the order number, customer number and site from the
            // source's metadata.
            listOf("BEIBLATT / FORTSETZUNG", "Arbeitsauftrag Nr. 4711", "Kundennummer: $TEST_CUSTOMER_NUMBER",
                "Baustelle: $TEST_SITE", "Durchgeführte Arbeiten (Fortsetzung)").forEach {
                assertTrue("$it missing", rest.contains(it))
            }
            // The customer's confirmation block and signature date are repeated on the last page.
            val last = text(doc, doc.numberOfPages, doc.numberOfPages)
            assertTrue(last.contains("Bestätigung durch den Kunden") && last.contains("05.12.2026"))
            // The one-point stroke becomes a 0.5 pt segment on the last page, too.
            assertTrue(pathPoints(doc.getPage(doc.numberOfPages - 1)).zipWithNext()
                .any { (a, b) -> b.first - a.first in 0.49f..0.51f && a.second == b.second })
        }
    }

    @Test
    fun suggestedOutputFileName() {
        // The slash is dropped from "12/345", which gives "12345".
        assertEquals("Arbeitsauftrag_12345_ausgefuellt.pdf", ImportedOrderMetadata("x.pdf", "12/345").suggestedOutputFileName())
        // Without an order number, the source name without ".pdf" is used, with the space turned
        // into an underscore.
        assertEquals("Auftrag_7_ausgefuellt.pdf", ImportedOrderMetadata("Auftrag 7.pdf").suggestedOutputFileName())
        // When neither name nor number gives anything usable, the plain "Arbeitsauftrag" base is
        // used.
        assertEquals("Arbeitsauftrag_ausgefuellt.pdf", ImportedOrderMetadata("", "/").suggestedOutputFileName())
    }

    @Test
    fun datePickerParsesAndMergesGermanDates() {
        // 5 March 2024 at 00:00 UTC, in epoch milliseconds, which is what the parser returns for a
        // date.
        val march5 = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // The leading blank is trimmed, dashes are accepted as separators, and the time is
        // ignored.
        assertEquals(march5, parseGermanDateToUtcMillis(" 05-03-2024 14:30"))
        // Day 99 and month 99 are out of range, so the result is null, not a rolled-over date.
        assertNull(parseGermanDateToUtcMillis("99.99.2024"))
        assertNull(parseGermanDateToUtcMillis("morgen"))

        // With true, the picked date replaces 01.02.2024 and the existing time 14:30 is kept.
        assertEquals("05.03.2024 14:30", mergePickedDateWithExisting(march5, "01.02.2024 14:30", true))
        // A lone time is kept as written, after the picked date.
        assertEquals("05.03.2024 9:15", mergePickedDateWithExisting(march5, "9:15", true))
        // Text that holds no time leaves only the date.
        assertEquals("05.03.2024", mergePickedDateWithExisting(march5, "irgendwann", true))
        // With false, the time is dropped.
        assertEquals("05.03.2024", mergePickedDateWithExisting(march5, "01.02.2024 14:30", false))
    }

    private fun text(doc: PDDocument, from: Int, to: Int): String =
        PDFTextStripper().apply { sortByPosition = true; startPage = from; endPage = to }.getText(doc)

    /** Each text run on [page] (1-based) with its baseline in PDF space. */
    private fun textLines(doc: PDDocument, page: Int): List<Pair<String, Float>> {
        val height = doc.getPage(page - 1).mediaBox.height
        val lines = mutableListOf<Pair<String, Float>>()
        // writeString receives each text run together with its glyph positions; the override
        // records the run instead of writing it out.
        object : PDFTextStripper() {
            init { sortByPosition = true; startPage = page; endPage = page }
            override fun writeString(text: String, positions: MutableList<TextPosition>) {
                // yDirAdj counts from the top of the page, so subtracting it from the height gives
                // the PDF-space baseline of the run's first glyph.
                lines += text to height - positions.first().yDirAdj
            }
        }.getText(doc)
        return lines
    }

    /** The points of every moveTo/lineTo on [page] (the test template draws none on page 1). */
    private fun pathPoints(page: PDPage): List<Pair<Float, Float>> {
        // Numbers read since the last operator; they are the operands of the next one.
        val operands = mutableListOf<Float>()
        val points = mutableListOf<Pair<Float, Float>>()
        PDFStreamParser(page).apply { parse() }.tokens.forEach { token ->
            when {
                token is COSNumber -> operands += token.floatValue()
                token is Operator && (token.name == "m" || token.name == "l") -> {
                    // For m and l, the last two operands are x and y.
                    points += operands[operands.size - 2] to operands.last()
                    operands.clear()
                }
                // Any other operator drops its operands, so they cannot be taken as the next
                // point; curves and other path operators add no points.
                token is Operator -> operands.clear()
            }
        }
        return points
    }
}
