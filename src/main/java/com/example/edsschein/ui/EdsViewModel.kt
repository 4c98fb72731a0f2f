/*
 * Holds the whole state of a work-order screen in one StateFlow and drives it from import to
 * output: a PDF is imported, then header fields, material rows, labor rows and signature strokes
 * are edited, and finally the filled PDF is previewed, saved to a chosen Uri or exported for
 * sharing. Every form edit replaces the state through `_uiState.update` with immutable copies. PDF
 * work and preset storage run on `Dispatchers.IO` inside `viewModelScope`, and their results are
 * folded back into the state. Presets arrive through a collector of `presetsFlow` that runs for
 * the ViewModel's lifetime, while preset writes are fire-and-forget. `importPdf` must succeed
 * first: preview, save and share return silently while `importedPdfFile` or `metadata` is null.
 */
package com.example.edsschein.ui

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.edsschein.data.EdsPresetsRepository
import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.model.LaborRow
import com.example.edsschein.model.MaterialRow
import com.example.edsschein.model.SavedMaterialPreset
import com.example.edsschein.model.SignatureStroke
import com.example.edsschein.model.WorkOrderFormState
import com.example.edsschein.pdf.EdsPdfProcessor
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EdsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The only shown user of this processor is `generatePdfToCache`, which hands it the source
     * file, target file and form to fill.
     */
    internal val processor = EdsPdfProcessor()
    private val presetsRepository = EdsPresetsRepository(application)
    /**
     * Mutable backing state written by every method below; the UI observes only the read-only
     * `uiState` view.
     */
    internal val _uiState = MutableStateFlow(EdsUiState())
    val uiState: StateFlow<EdsUiState> = _uiState.asStateFlow()

    init {
        // Runs synchronously during construction, so the processor is set up before any import can
        // start.
        EdsPdfProcessor.ensureInitialized(application)
        // Repository setup runs on IO in its own coroutine, independent of the preset collection
        // launched just below it.
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.ensureInitialized()
        }
        viewModelScope.launch {
            // Collection lasts until `viewModelScope` is cancelled; it is the path by which stored
            // presets reach `uiState`.
            presetsRepository.presetsFlow.collect(EdsPresetsCollector(this@EdsViewModel))
        }
    }

    /**
     * `isImporting` is set and old messages are cleared before the coroutine starts, so the UI
     * reacts before any file work begins.
     */
    fun importPdf(uri: Uri) {
        val application = getApplication<Application>()
        _uiState.update {
            it.copy(
                isImporting = true,
                errorMessage = null,
                statusMessage = null
            )
        }

        // On success the state is rebuilt from scratch, keeping only presets: the previous form,
        // preview and signature are discarded, and the new form is seeded with the default
        // employee. With order number "4711" the status reads "Arbeitsauftrag Nr. 4711 geladen",
        // and with a blank number it reads the generic message.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // `withContext` returns the `Result` produced here, which is then split into the
                // success and failure branches on the caller's dispatcher.
                importPdfResult(uri, application)
            }.onSuccess { (file, metadata) ->
                _uiState.update { currentState ->
                    EdsUiState(
                        importedPdfFile = file,
                        metadata = metadata,
                        form = WorkOrderFormState.forNewOrder(currentState.presets.defaultEmployee),
                        presets = currentState.presets,
                        statusMessage = if (metadata.orderNumber.isNotBlank()) {
                            "Arbeitsauftrag Nr. ${metadata.orderNumber} geladen"
                        } else {
                            "PDF erfolgreich geladen"
                        }
                    )
                }
            }.onFailure { throwable ->
                _uiState.update {
                    // A failed import keeps the previously imported file and form; only the
                    // progress flag and the error change, with a fixed fallback text when the
                    // exception has no message.
                    it.copy(
                        isImporting = false,
                        errorMessage = throwable.message ?: "Fehler beim Importieren der PDF-Datei."
                    )
                }
            }
        }
    }

    /**
     * The trimmed name is persisted asynchronously, and the state update does not wait for it, so
     * the status message can appear before storage finishes. A blank name is still stored and
     * still yields the status message.
     */
    fun setDefaultEmployee(name: String) {
        val clean = name.trim()
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.setDefaultEmployee(clean)
        }
        _uiState.update { state ->
            val form = if (clean.isNotBlank() && state.form.laborRows.isNotEmpty()) {
                val rows = state.form.laborRows.toMutableList()
                if (rows[0].employee.isBlank()) {
                    rows[0] = rows[0].copy(employee = clean)
                    state.form.copy(laborRows = rows)
                } else {
                    state.form
                }
            } else {
                state.form
            }
            state.copy(
                form = form,
                statusMessage = "Standard-Mitarbeiter gespeichert"
            )
        }
    }

    /**
     * Blank names are ignored; this changes no state itself, so saved employees can only reach
     * `uiState` through the `presetsFlow` collection started in `init`.
     */
    fun addSavedEmployee(name: String) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.addEmployee(clean)
        }
    }

    fun removeSavedEmployee(name: String) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.removeEmployee(clean)
        }
    }

    /**
     * All three text fields are trimmed before saving; a preset whose article is blank after
     * trimming is dropped without any message.
     */
    fun addMaterialPreset(preset: SavedMaterialPreset) {
        val article = preset.article.trim()
        if (article.isEmpty()) return
        val clean = preset.copy(
            article = article,
            defaultPerOrder = preset.defaultPerOrder.trim(),
            defaultPricePerUnit = preset.defaultPricePerUnit.trim()
        )
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.saveMaterial(clean)
        }
    }

    fun removeMaterialPreset(article: String) {
        val clean = article.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            presetsRepository.removeMaterial(clean)
        }
    }

    /**
     * A blank quantity falls back to "1 Stk". The status message is set immediately, not after the
     * asynchronous save completes.
     */
    fun saveMaterialRowAsPreset(row: MaterialRow) {
        if (row.article.isBlank()) return
        addMaterialPreset(
            SavedMaterialPreset(
                article = row.article,
                defaultPerOrder = row.perOrder.ifBlank { "1 Stk" },
                defaultPricePerUnit = row.pricePerUnit
            )
        )
        _uiState.update { it.copy(statusMessage = "„${row.article.trim()}“ als Materialvorlage gespeichert") }
    }

    /**
     * Fills the first row whose article is blank and keeps any position, quantity or price already
     * typed there. If no row has a blank article, a new row is appended. Example: with three
     * filled rows, the preset becomes row "4"; with a blank row at index 1 and an empty position,
     * that row gets position "2" and the preset's defaults.
     */
    fun applyMaterialPreset(preset: SavedMaterialPreset) {
        _uiState.update { state ->
            val rows = state.form.materialRows.toMutableList()
            val firstEmpty = rows.indexOfFirst { it.article.isBlank() }
            if (firstEmpty >= 0) {
                val current = rows[firstEmpty]
                rows[firstEmpty] = current.copy(
                    pos = current.pos.ifBlank { (firstEmpty + 1).toString() },
                    article = preset.article,
                    perOrder = current.perOrder.ifBlank { preset.defaultPerOrder },
                    pricePerUnit = current.pricePerUnit.ifBlank { preset.defaultPricePerUnit }
                )
            } else {
                rows += MaterialRow(
                    pos = (rows.size + 1).toString(),
                    article = preset.article,
                    perOrder = preset.defaultPerOrder,
                    pricePerUnit = preset.defaultPricePerUnit
                )
            }
            state.copy(form = state.form.copy(materialRows = rows))
        }
    }

    /**
     * Collects the trimmed, non-blank header employee and labor-row employees in order, duplicates
     * included. It skips the repository call entirely when none are set.
     */
    private fun rememberUsedEmployees(form: WorkOrderFormState) {
        val names = mutableListOf<String>()
        if (form.headerMitarbeiter.isNotBlank()) names += form.headerMitarbeiter.trim()
        form.laborRows.forEach { row ->
            if (row.employee.isNotBlank()) names += row.employee.trim()
        }
        if (names.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                presetsRepository.rememberEmployees(names)
            }
        }
    }

    /**
     * Header setters store raw, untrimmed input; trimming happens only when names are remembered
     * on preview, save or share.
     */
    fun updateHeaderMitarbeiter(value: String) {
        _uiState.update { it.copy(form = it.form.copy(headerMitarbeiter = value)) }
    }

    fun updateHeaderTerminAb(value: String) {
        _uiState.update { it.copy(form = it.form.copy(headerTerminAb = value)) }
    }

    fun updateHeaderBesteller(value: String) {
        _uiState.update { it.copy(form = it.form.copy(headerBesteller = value)) }
    }

    fun updatePerformedWork(value: String) {
        _uiState.update { it.copy(form = it.form.copy(performedWork = value)) }
    }

    /**
     * An out-of-range index leaves every row unchanged, so a stale index from the UI is harmless.
     */
    fun updateMaterialRow(index: Int, transform: (MaterialRow) -> MaterialRow) {
        _uiState.update { state ->
            val rows = state.form.materialRows.toMutableList()
            if (index in rows.indices) {
                rows[index] = transform(rows[index])
            }
            state.copy(form = state.form.copy(materialRows = rows))
        }
    }

    fun addMaterialRow() {
        _uiState.update { state ->
            val rows = state.form.materialRows + MaterialRow(pos = (state.form.materialRows.size + 1).toString())
            state.copy(form = state.form.copy(materialRows = rows))
        }
    }

    /**
     * The list never becomes empty: removing the last remaining row replaces it with a fresh row
     * at position "1" whatever index was passed. Remaining rows keep their existing positions.
     */
    fun removeMaterialRow(index: Int) {
        _uiState.update { state ->
            if (state.form.materialRows.size <= 1) {
                state.copy(form = state.form.copy(materialRows = listOf(MaterialRow(pos = "1"))))
            } else {
                val rows = state.form.materialRows.toMutableList()
                if (index in rows.indices) {
                    rows.removeAt(index)
                }
                state.copy(form = state.form.copy(materialRows = rows))
            }
        }
    }

    /**
     * Same index rule as `updateMaterialRow`: out-of-range indices change nothing.
     */
    fun updateLaborRow(index: Int, transform: (LaborRow) -> LaborRow) {
        _uiState.update { state ->
            val rows = state.form.laborRows.toMutableList()
            if (index in rows.indices) {
                rows[index] = transform(rows[index])
            }
            state.copy(form = state.form.copy(laborRows = rows))
        }
    }

    fun addLaborRow() {
        _uiState.update { state ->
            state.copy(
                form = state.form.copy(
                    laborRows = state.form.laborRows + LaborRow()
                )
            )
        }
    }

    /**
     * Mirrors `removeMaterialRow`: at most one row is removed, and a single row is replaced by an
     * empty `LaborRow` instead of being dropped.
     */
    fun removeLaborRow(index: Int) {
        _uiState.update { state ->
            if (state.form.laborRows.size <= 1) {
                state.copy(form = state.form.copy(laborRows = listOf(LaborRow())))
            } else {
                val rows = state.form.laborRows.toMutableList()
                if (index in rows.indices) rows.removeAt(index)
                state.copy(form = state.form.copy(laborRows = rows))
            }
        }
    }

    /**
     * Uses the device's default time zone and a day.month.year hours:minutes format with a 24-hour
     * clock. Only `dateStart` is overwritten, and an invalid index does nothing through
     * `updateLaborRow`.
     */
    fun fillNowInLaborRow(index: Int) {
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        updateLaborRow(index) { row -> row.copy(dateStart = now) }
    }

    fun updateSignatureDate(value: String) {
        _uiState.update { it.copy(form = it.form.copy(signatureDate = value)) }
    }

    /**
     * Strokes without points are ignored; the others are appended in drawing order.
     */
    fun addSignatureStroke(stroke: SignatureStroke) {
        if (stroke.points.isEmpty()) return
        _uiState.update { state ->
            state.copy(
                form = state.form.copy(
                    signatureStrokes = state.form.signatureStrokes + stroke
                )
            )
        }
    }

    fun clearSignature() {
        _uiState.update { it.copy(form = it.form.copy(signatureStrokes = emptyList())) }
    }

    /**
     * The snapshot is taken before the coroutine starts, so edits made while the preview renders
     * do not appear in it. The preview is marked visible and loading at once so the UI can show
     * progress.
     */
    fun openPreview() {
        val snapshot = _uiState.value
        val sourceFile = snapshot.importedPdfFile ?: return
        val metadata = snapshot.metadata ?: return
        rememberUsedEmployees(snapshot.form)
        _uiState.update {
            it.copy(isPreviewVisible = true, isPreviewLoading = true, errorMessage = null)
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                openPreviewResult(sourceFile, metadata, snapshot)
            }.onSuccess { pages ->
                _uiState.update {
                    it.copy(
                        isPreviewLoading = false,
                        previewPages = pages
                    )
                }
            }.onFailure { throwable ->
                _uiState.update {
                    // On failure the preview is hidden again so the error message is shown instead
                    // of an empty dialog.
                    it.copy(
                        isPreviewVisible = false,
                        isPreviewLoading = false,
                        errorMessage = throwable.message ?: "Fehler beim Erstellen der Vorschau."
                    )
                }
            }
        }
    }

    /**
     * Only visibility changes: a render still running will afterwards store its pages and clear
     * the loading flag without reopening the preview.
     */
    fun dismissPreview() {
        _uiState.update { it.copy(isPreviewVisible = false) }
    }

    /**
     * Follows the same snapshot pattern as `openPreview`. It shares the `isSaving` flag with
     * `prepareSharePdf`, so both show the same progress state.
     */
    fun saveFilledPdfToUri(destinationUri: Uri) {
        val snapshot = _uiState.value
        val sourceFile = snapshot.importedPdfFile ?: return
        val metadata = snapshot.metadata ?: return
        rememberUsedEmployees(snapshot.form)
        _uiState.update {
            it.copy(isSaving = true, errorMessage = null, statusMessage = null)
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                saveFilledPdfResult(sourceFile, metadata, snapshot, getApplication(), destinationUri)
            }.onSuccess {
                _uiState.update {
                    it.copy(isSaving = false, statusMessage = "PDF erfolgreich gespeichert.")
                }
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = throwable.message ?: "Fehler beim Speichern der PDF-Datei."
                    )
                }
            }
        }
    }

    /**
     * The PDF is built in `generated_pdfs`, then copied under the same suggested name into
     * `shared_pdfs`, overwriting an earlier export of that name. `onReady` runs only on success,
     * after `isSaving` is cleared.
     */
    fun prepareSharePdf(onReady: (Uri, String) -> Unit) {
        val snapshot = _uiState.value
        val sourceFile = snapshot.importedPdfFile ?: return
        val metadata = snapshot.metadata ?: return
        val application = getApplication<Application>()
        rememberUsedEmployees(snapshot.form)
        _uiState.update {
            it.copy(isSaving = true, errorMessage = null, statusMessage = null)
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                runCatching {
                    val tempFile = generatePdfToCache(sourceFile, metadata, snapshot.form)
                    val fileName = metadata.suggestedOutputFileName()
                    // The result of `mkdirs` is not checked; if the directory is unusable, the
                    // copy below throws and `runCatching` turns that into the error branch.
                    val sharedDirectory = File(application.cacheDir, "shared_pdfs").apply {
                        mkdirs()
                    }
                    val exportFile = File(sharedDirectory, fileName)
                    // `generated_pdfs` is emptied at the start of every `generatePdfToCache` call,
                    // so the file handed out for sharing lives in a separate directory that later
                    // generations do not clear.
                    tempFile.copyTo(exportFile, overwrite = true)

                    // The authority must match a `FileProvider` declared in the manifest with this
                    // package-based name, or `getUriForFile` throws.
                    val uri = FileProvider.getUriForFile(
                        application,
                        "${application.packageName}.fileprovider",
                        exportFile
                    )
                    uri to fileName
                }
            }.onSuccess { (uri, fileName) ->
                _uiState.update { it.copy(isSaving = false) }
                onReady(uri, fileName)
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = throwable.message ?: "Fehler beim Erstellen der PDF-Datei zum Teilen."
                    )
                }
            }
        }
    }

    /**
     * Clears both messages together, which lets the UI show each message once and then reset them.
     */
    fun consumeMessages() {
        _uiState.update { it.copy(statusMessage = null, errorMessage = null) }
    }

    /**
     * Does blocking file I/O and returns whatever the processor returns; the shown caller runs it
     * inside `withContext(Dispatchers.IO)`.
     */
    internal fun generatePdfToCache(
        sourceFile: File,
        metadata: ImportedOrderMetadata,
        form: WorkOrderFormState
    ): File {
        val application = getApplication<Application>()
        // Only the most recently generated PDF is kept in the cache directory.
        val outputDirectory = File(application.cacheDir, "generated_pdfs").apply {
            mkdirs()
            // `listFiles` returns null when the path is not a directory, and in that case nothing
            // is deleted.
            listFiles()?.forEach { it.delete() }
        }
        val outputFileName = metadata.suggestedOutputFileName()
        val outputFile = File(outputDirectory, outputFileName)
        return processor.fillAndWritePdf(sourceFile, outputFile, form)
    }

    /**
     * Returns null when the query yields no cursor, the cursor is empty, the column is absent, or
     * the query throws.
     */
    internal fun resolveDisplayName(uri: Uri): String? {
        val application = getApplication<Application>()
        return runCatching {
            application.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // `getColumnIndex` returns -1 for a missing column, hence the guard.
                    if (index >= 0) cursor.getString(index) else null
                } else {
                    null
                }
            }
        }.getOrNull()
    }

    /**
     * Compares the first five bytes, decoded as ASCII, with the PDF signature "%PDF-". Missing
     * files and files shorter than five bytes are rejected before the file is opened.
     */
    internal fun isPdfFile(file: File): Boolean {
        if (!file.exists() || file.length() < 5L) return false
        val header = ByteArray(5)
        file.inputStream().use { input ->
            input.read(header)
        }
        return header.toString(Charsets.US_ASCII) == "%PDF-"
    }
}
