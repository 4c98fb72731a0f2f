/*
 * Exercises EdsViewModel's background jobs (import, preview, save, share) and its labor-row and
 * preset handling under Robolectric, driving only its public methods and reading `uiState`. Each
 * test gets a fresh view model from its own ViewModelStore in setUp, and tearDown clears that
 * store and resets the database, so no state carries from one test into the next. Jobs that finish
 * asynchronously are awaited through `await`, which idles the main looper and polls a probe until
 * it yields a value or 30 seconds pass.
 */
package com.example.edsschein.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.example.edsschein.TEST_CUSTOMER
import com.example.edsschein.data.EdsPresetsRepository
import com.example.edsschein.resetEdsDatabase
import com.example.edsschein.testContentUri
import com.example.edsschein.writeTestWorkOrderPdf
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class EdsViewModelJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Owns the view model so that `store.clear()` in tearDown calls its onCleared.
     */
    private val store = ViewModelStore()
    private lateinit var vm: EdsViewModel

    @Before
    fun setUp() {
        // Created through a ViewModelStore as MainActivity's `by viewModels()` does (a new factory:
        // AndroidViewModelFactory.getInstance would keep the first test's Application).
        vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[EdsViewModel::class.java]
    }

    @After
    fun tearDown() {
        // The view model is cleared before the database reset, which cancels its viewModelScope
        // work first.
        store.clear()
        resetEdsDatabase()
    }

    /**
     * Returns the first non-null probe result and throws an AssertionError carrying the current ui
     * state once the 30-second limit passes.
     */
    private fun <T : Any> await(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            // Runs the tasks queued on Robolectric's main looper so that state updates posted
            // there become visible to the probe.
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: ${vm.uiState.value}")
            // The 20 ms pause between polls leaves time for the view model's background threads.
            Thread.sleep(20)
        }
    }

    /**
     * `takeIf` yields null until the condition holds, which keeps `await` polling.
     */
    private fun awaitState(what: String, condition: (EdsUiState) -> Boolean) =
        await(what) { vm.uiState.value.takeIf(condition) }

    private fun importUri(uri: Uri): EdsUiState {
        vm.importPdf(uri)
        // Import ends when `isImporting` drops back to false, and the state at that moment is
        // returned for the caller's assertions.
        return awaitState("import") { !it.isImporting }
    }

    /**
     * Writes a generated work-order PDF under filesDir/picked and imports it through a content
     * URI, using order number 4711 unless another is given.
     */
    private fun importOrder(orderNumber: String = "4711") =
        importUri(testContentUri(writeTestWorkOrderPdf(File(app.filesDir, "picked"), orderNumber)))

    /**
     * `use` closes the PDDocument once PDFBox has extracted its text.
     */
    private fun pdfText(file: File) = PDDocument.load(file).use { PDFTextStripper().getText(it) }

    @Test
    fun importFromContentUriReadsTheOrder() {
        val state = importOrder()

        assertNull(state.errorMessage)
        assertEquals("Arbeitsauftrag Nr. 4711 geladen", state.statusMessage)
        assertTrue(state.hasImportedPdf)
        assertEquals("Arbeitsauftrag_4711.pdf", state.metadata!!.sourceFileName)
        assertEquals("Nr. 4711 · $TEST_CUSTOMER", state.metadata!!.headerCustomerLabel())
    }

    @Test
    fun rejectedFilesKeepTheLoadedOrderUsable() {
        importOrder()
        // The `.pdf` name with plain-text content checks that the file content, not the extension,
        // is what gets rejected.
        val notPdf = File(app.filesDir, "notiz.pdf").apply { writeText("nur Text") }
        val noPages = writeTestWorkOrderPdf(File(app.filesDir, "picked"), "0815", pages = 0)

        var state = importUri(testContentUri(notPdf))
        assertEquals("Die ausgewählte Datei ist kein gültiges PDF-Dokument.", state.errorMessage)
        // After a rejected file, the earlier order's metadata must still be loaded.
        assertEquals("4711", state.metadata?.orderNumber)
        state = importUri(testContentUri(noPages))
        assertEquals("Die PDF-Datei enthält keine Seiten.", state.errorMessage)
        assertEquals("4711", state.metadata?.orderNumber)

        // The preview is built from the order that survived both rejected imports.
        vm.openPreview()
        state = awaitState("preview") { !it.isPreviewLoading }
        assertNull(state.errorMessage)
        assertTrue(state.previewPages.isNotEmpty())
    }

    @Test
    fun previewRendersEveryPage() {
        importOrder()
        // Sixty joined sentences make the performed-work text long enough to need at least two
        // preview pages.
        vm.updatePerformedWork((1..60).joinToString(" ") { "Arbeitsschritt $it wurde ausgeführt und geprüft." })

        vm.openPreview()
        // The preview sheet shows at once, before its pages have finished loading.
        assertTrue(vm.uiState.value.isPreviewVisible)
        val state = awaitState("preview") { !it.isPreviewLoading }

        assertNull(state.errorMessage)
        assertTrue(state.isPreviewVisible)
        assertTrue("${state.previewPages.size} pages", state.previewPages.size >= 2)
        // Every rendered page must have a positive width and be in portrait format.
        assertTrue(state.previewPages.all { it.width > 0 && it.height > it.width })
    }

    @Test
    fun saveWritesTheFilledPdfToTheChosenUri() {
        importOrder()
        vm.updatePerformedWork("Eckventil getauscht")
        val target = File(app.filesDir, "documents/Arbeitsauftrag_4711_ausgefuellt.pdf").apply { parentFile!!.mkdirs() }

        vm.saveFilledPdfToUri(testContentUri(target))
        val state = awaitState("save") { !it.isSaving }

        assertNull(state.errorMessage)
        assertEquals("PDF erfolgreich gespeichert.", state.statusMessage)
        // Checks that the first five bytes of the written file are the PDF header.
        assertEquals("%PDF-", target.readBytes().copyOf(5).toString(Charsets.US_ASCII))
        assertTrue(pdfText(target).contains("Eckventil getauscht"))
    }

    @Test
    fun shareOffersACopyThroughTheFileProvider() {
        importOrder()
        var shared: Pair<Uri, String>? = null

        // The callback stores the URI and file name, and `await` polls that variable until it has
        // been set.
        vm.prepareSharePdf { uri, name -> shared = uri to name }
        val (uri, name) = await("share") { shared }

        assertEquals("content", uri.scheme)
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        assertEquals("Arbeitsauftrag_4711_ausgefuellt.pdf", name)
        assertEquals(false, vm.uiState.value.isSaving)
        // The copy outlives the next generation, which empties generated_pdfs.
        vm.openPreview()
        awaitState("preview") { !it.isPreviewLoading }
        // The shared copy in cache/shared_pdfs still exists after the preview has generated the
        // PDF again.
        assertTrue(File(app.cacheDir, "shared_pdfs/$name").isFile)
        // Reading through the content resolver shows that the file provider serves the URI.
        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals("%PDF-", bytes.copyOf(5).toString(Charsets.US_ASCII))
    }

    @Test
    fun fillNowWritesDateAndTimeIntoTheLaborRow() {
        // Adds a second labor row, so index 1 is the new row and index 0 is the first.
        vm.addLaborRow()
        vm.updateLaborRow(1) { it.copy(employee = "B. Muster") }

        vm.fillNowInLaborRow(1)

        val row = vm.uiState.value.form.laborRows[1]
        assertEquals("B. Muster", row.employee)
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // `\Q…\E` matches today's date literally, followed by a space and a two-digit hour and
        // minute, and the failure message shows the actual value.
        assertTrue(row.dateStart, Regex("""\Q$today\E \d{2}:\d{2}""").matches(row.dateStart))
        // Only the targeted row receives the timestamp.
        assertEquals("", vm.uiState.value.form.laborRows[0].dateStart)
    }

    @Test
    fun presetsReachTheOrderAndUsedEmployeesAreRemembered() {
        // Before a default employee is stored, an imported order's single labor row has no
        // employee.
        assertEquals("", importOrder().form.laborRows.single().employee)

        // A default employee stored later still fills the fresh order's first labor row.
        runBlocking { EdsPresetsRepository(app).setDefaultEmployee("A. Beispiel") }
        awaitState("default employee") { it.form.laborRows.single().employee == "A. Beispiel" }
        // A later import also starts with the stored default employee.
        assertEquals("A. Beispiel", importOrder("4712").form.laborRows.single().employee)

        vm.updateLaborRow(0) { it.copy(employee = "B. Muster") }
        vm.openPreview()
        // Generating the preview is expected to add the employee entered in the labor row to the
        // remembered employees.
        val state = awaitState("remembered employee") { !it.isPreviewLoading && "B. Muster" in it.presets.allEmployees }
        // Remembering a used employee leaves the stored default unchanged.
        assertEquals("A. Beispiel", state.presets.defaultEmployee)
    }
}
