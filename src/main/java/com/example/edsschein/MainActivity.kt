/*
 * Hosts the app's single Compose screen and connects it to EdsViewModel. UI callbacks are
 * forwarded to view-model methods, and system document pickers supply the URIs for importing and
 * saving PDFs. PDFs handed over by other apps through VIEW or SEND intents go into the same
 * importPdf call as picked files, both at first launch and when a new intent reaches the running
 * activity. Sharing runs the other way: the view model prepares a URI and file name, and the
 * activity wraps them in a chooser intent.
 */
package com.example.edsschein

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.edsschein.ui.EdsAppScreen
import com.example.edsschein.ui.EdsViewModel
import com.example.edsschein.ui.theme.EdsscheinTheme

class MainActivity : ComponentActivity() {

    /**
     * viewModels() scopes the view model to this activity, so its state outlives configuration
     * changes such as rotation.
     */
    private val viewModel: EdsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The launch intent is handled only on a fresh start. After recreation, savedInstanceState
        // is non-null, and handling the same intent again would import the PDF a second time into
        // the retained view model.
        if (savedInstanceState == null) {
            handleIncomingPdfIntent(intent)
        }

        setContent {
            EdsscheinTheme {
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()

                // The picker is filtered to application/pdf when launched. A null result means the
                // user cancelled, so nothing is imported.
                val importPdfLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.OpenDocument(),
                    onResult = { uri ->
                        if (uri != null) {
                            viewModel.importPdf(uri)
                        }
                    },
                )

                // The user picks the target location, and the name passed to launch is only a
                // suggestion. Cancelling yields null, and nothing is written.
                val savePdfLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.CreateDocument("application/pdf"),
                    onResult = { targetUri ->
                        if (targetUri != null) {
                            viewModel.saveFilledPdfToUri(targetUri)
                        }
                    },
                )

                // onSavePdf falls back to a fixed file name while metadata is null, for example
                // before any PDF has been imported.
                EdsAppScreen(
                    state = uiState,
                    onPickPdf = {
                        importPdfLauncher.launch(arrayOf("application/pdf"))
                    },
                    onUpdateMitarbeiterName = viewModel::updateHeaderMitarbeiter,
                    onUpdateHeaderTerminAb = viewModel::updateHeaderTerminAb,
                    onUpdateHeaderBesteller = viewModel::updateHeaderBesteller,
                    onUpdatePerformedWork = viewModel::updatePerformedWork,
                    onUpdateMaterialRow = viewModel::updateMaterialRow,
                    onAddMaterialRow = viewModel::addMaterialRow,
                    onRemoveMaterialRow = viewModel::removeMaterialRow,
                    onApplyMaterialPreset = viewModel::applyMaterialPreset,
                    onSaveMaterialRowAsPreset = viewModel::saveMaterialRowAsPreset,
                    onUpdateLaborRow = viewModel::updateLaborRow,
                    onAddLaborRow = viewModel::addLaborRow,
                    onRemoveLaborRow = viewModel::removeLaborRow,
                    onFillNowInLaborRow = viewModel::fillNowInLaborRow,
                    onUpdateSignatureDate = viewModel::updateSignatureDate,
                    onAddSignatureStroke = viewModel::addSignatureStroke,
                    onClearSignature = viewModel::clearSignature,
                    onSetDefaultMitarbeiter = viewModel::setDefaultEmployee,
                    onAddKnownMitarbeiter = viewModel::addSavedEmployee,
                    onDeleteKnownMitarbeiter = viewModel::removeSavedEmployee,
                    onAddMaterialPreset = viewModel::addMaterialPreset,
                    onDeleteMaterialPreset = viewModel::removeMaterialPreset,
                    onOpenPreview = viewModel::openPreview,
                    onDismissPreview = viewModel::dismissPreview,
                    onSavePdf = {
                        val suggestedName = uiState.metadata?.suggestedOutputFileName()
                            ?: "Arbeitsauftrag_ausgefuellt.pdf"
                        savePdfLauncher.launch(suggestedName)
                    },
                    onSharePdf = {
                        viewModel.prepareSharePdf { shareUri, shareFileName ->
                            shareGeneratedPdf(shareUri, shareFileName)
                        }
                    },
                    onConsumeMessage = viewModel::consumeMessages,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later reads of intent see this one rather than
        // the original launch intent.
        setIntent(intent)
        handleIncomingPdfIntent(intent)
    }

    private fun handleIncomingPdfIntent(intent: Intent?) {
        if (intent == null) return

        // VIEW carries the document in data and SEND carries it in EXTRA_STREAM. Any other action,
        // such as a plain launcher start, yields null.
        val incomingUri = when (intent.action) {
            Intent.ACTION_VIEW -> intent.data
            Intent.ACTION_SEND -> {
                // The typed getParcelableExtra exists only from API 33. Older versions need the
                // deprecated untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                }
            }
            else -> null
        }

        // Only content URIs are imported. A missing URI or any other scheme, such as file, is
        // ignored without a message.
        if (incomingUri != null && incomingUri.scheme == "content") {
            viewModel.importPdf(incomingUri)
        }
    }

    private fun shareGeneratedPdf(shareUri: Uri, fileName: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, shareUri)
            // The subject drops the last extension, so "Auftrag_12.pdf" becomes "Auftrag_12". A
            // name without a dot stays whole.
            putExtra(Intent.EXTRA_SUBJECT, fileName.substringBeforeLast('.'))
            // Lets the receiving app read the content URI without holding its own permission for
            // it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Wrapping the intent in a chooser shows the app list with this title on every share.
        startActivity(Intent.createChooser(shareIntent, "Ausgefüllten Arbeitsauftrag teilen"))
    }
}
