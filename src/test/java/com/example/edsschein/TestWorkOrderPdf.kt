package com.example.edsschein

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import com.example.edsschein.data.db.EdsDatabase
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.robolectric.Robolectric
import java.io.File

/**
 * Test work orders: an A4 page laid out like the firm's order form, with every label that
 * EdsPdfAnchorLocator looks for. Values read back from it:
 * order [orderNumber], customer number "2307312", customer "Hausverwaltung Muster · Beispielgasse 1",
 * site "1000 Musterstadt, Beispielgasse 1", info "Meldung Wasserschaden".
 */
const val TEST_CUSTOMER_NUMBER = "2307312"
const val TEST_CUSTOMER = "Hausverwaltung Muster · Beispielgasse 1"
const val TEST_SITE = "1000 Musterstadt, Beispielgasse 1"
const val TEST_INFO = "Meldung Wasserschaden"

/** Label baselines of the test page, as fractions of the page height measured from the top. */
object TestWorkOrderLayout {
    const val MITARBEITER_Y = 0.201f
    const val TERMIN_AB_Y = 0.249f
    const val BESTELLER_Y = 0.337f
    const val WORK_HEADER_Y = 0.386f
    const val MATERIALS_HEADER_Y = 0.487f
    const val LABOR_HEADER_Y = 0.648f
    const val SIGNATURE_LABEL_Y = 0.811f
    val PAGE: PDRectangle = PDRectangle.A4
    fun yFromTop(fraction: Float) = PAGE.height * (1f - fraction)
}

/** Writes the test work order to [dir]/[fileName] and returns it; [pages] = 0 gives a PDF with no pages. */
fun writeTestWorkOrderPdf(
    dir: File,
    orderNumber: String = "4711",
    fileName: String = "Arbeitsauftrag_$orderNumber.pdf",
    pages: Int = 1,
): File {
    PDFBoxResourceLoader.init(ApplicationProvider.getApplicationContext())
    dir.mkdirs()
    val file = File(dir, fileName)
    PDDocument().use { document ->
        repeat(pages) { document.addPage(PDPage(TestWorkOrderLayout.PAGE)) }
        if (pages > 0) drawWorkOrderForm(document, document.getPage(0), orderNumber)
        document.save(file)
    }
    return file
}

private fun drawWorkOrderForm(document: PDDocument, page: PDPage, orderNumber: String) {
    val w = page.mediaBox.width
    val font = PDType1Font.HELVETICA
    val bold = PDType1Font.HELVETICA_BOLD
    fun y(fromTop: Float) = TestWorkOrderLayout.yFromTop(fromTop)
    PDPageContentStream(document, page).use { cs ->
        fun text(s: String, x: Float, yy: Float, size: Float = 9f, f: PDType1Font = font) {
            cs.beginText(); cs.setFont(f, size); cs.newLineAtOffset(x, yy); cs.showText(s); cs.endText()
        }
        fun rightText(s: String, rightX: Float, yy: Float) = text(s, rightX - font.getStringWidth(s) / 1000f * 9f, yy)
        // Rules are thin filled rectangles, so every path (m/l) on page 1 comes from the processor.
        fun rule(x0: Float, yy: Float, x1: Float) { cs.addRect(x0, yy, x1 - x0, 0.6f); cs.fill() }

        text("E D S Muster Haustechnik GmbH", 56f, y(0.06f), 14f, bold)
        // Address block (left) beside the order block (right).
        text("An die", 56f, y(0.15f))
        text("Hausverwaltung Muster", 56f, y(0.165f))
        text("Beispielgasse 1", 56f, y(0.18f))
        text("1000 Musterstadt", 56f, y(0.195f))
        rightText("Arbeitsauftrag Nr.: $orderNumber", w * 0.951f, y(0.15f))
        rightText("Kundennummer: $TEST_CUSTOMER_NUMBER", w * 0.951f, y(0.165f))
        text("Mitarbeiter:", w * 0.5f, y(TestWorkOrderLayout.MITARBEITER_Y))
        text("Termin ab:", w * 0.5f, y(TestWorkOrderLayout.TERMIN_AB_Y))
        text("Besteller:", 56f, y(TestWorkOrderLayout.BESTELLER_Y))
        text("Baustelle:", 56f, y(0.355f))
        text(TEST_SITE, w * 0.261f, y(0.355f))
        text("Information: $TEST_INFO", 56f, y(0.37f))

        text("Durchgeführte Arbeiten", 56f, y(TestWorkOrderLayout.WORK_HEADER_Y), 10f, bold)
        val mat = y(TestWorkOrderLayout.MATERIALS_HEADER_Y)
        text("Pos", w * 0.095f, mat)
        text("gelieferte Komponenten/Zubehör/Artikel", w * 0.144f, mat)
        text("lt.Auftrag", w * 0.534f, mat)
        rightText("Preis/EH", w * 0.812f, mat)
        text("zusätzlich", w * 0.827f, mat)
        for (i in 0 until 5) rule(56f, mat - 26f - i * 19.8f, w * 0.951f)
        val lab = y(TestWorkOrderLayout.LABOR_HEADER_Y)
        text("Arbeitszeit für Mitarbeiter", w * 0.144f, lab)
        text("Datum/Beginn", w * 0.572f, lab)
        text("AZ", w * 0.749f, lab)
        text("Weg", w * 0.822f, lab)
        text("FP", w * 0.890f, lab)
        for (i in 0 until 4) rule(56f, lab - 26f - i * 19.8f, w * 0.951f)
        val sig = y(TestWorkOrderLayout.SIGNATURE_LABEL_Y)
        rule(w * 0.692f, sig + 8f, w * 0.951f)
        text("Bestätigung durch den Kunden", w * 0.692f + 10f, sig, 8.5f)
        text("Datum und Unterschrift", w * 0.692f + 24f, sig - 11f, 8.5f)
    }
}

/** Authority of [TestDocumentsProvider]. */
const val TEST_DOCUMENTS_AUTHORITY = "com.example.edsschein.testdocuments"

/**
 * A content:// URI for [file], served by [TestDocumentsProvider] (registered here, for the running
 * test); it reads and writes the file and reports its name as DISPLAY_NAME. The file need not exist
 * yet (a save target).
 */
fun testContentUri(file: File): Uri {
    Robolectric.setupContentProvider(TestDocumentsProvider::class.java, TEST_DOCUMENTS_AUTHORITY)
    return Uri.Builder().scheme("content").authority(TEST_DOCUMENTS_AUTHORITY).path(file.absolutePath).build()
}

class TestDocumentsProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "application/pdf"
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            val file = File(uri.path!!)
            addRow(arrayOf<Any>(file.name, file.length()))
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

/**
 * Closes and forgets EdsDatabase's process-wide instance. Robolectric gives each test a new app
 * (and closes its SQLite connections) but keeps static fields, so call this after a test that
 * opened the presets database.
 */
fun resetEdsDatabase() {
    val field = EdsDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as EdsDatabase?)?.close()
    field.set(null, null)
}
