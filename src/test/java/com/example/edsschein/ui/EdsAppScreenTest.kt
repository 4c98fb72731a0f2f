/*
 * Drives MainActivity through Compose semantics under Robolectric, the way a user would, and
 * checks both the screen and EdsViewModel's uiState. launch starts the activity and takes its view
 * model. launchWithOrder writes a work order and hands it over as an ACTION_VIEW content URI.
 * awaitUntil pumps the main looper and Compose until asynchronous work shows up, such as the
 * import, presets storage or preview rendering. tearDown closes the activity and clears two
 * process-wide singletons, the presets database and the view-model factory, so each test runs
 * against its own Application.
 */
package com.example.edsschein.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.edsschein.MainActivity
import com.example.edsschein.resetEdsDatabase
import com.example.edsschein.testContentUri
import com.example.edsschein.writeTestWorkOrderPdf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The main screen's jobs, done as a user would through MainActivity: started from the launcher, or
 * handed a work order by another app (ACTION_VIEW with a content URI).
 */
@RunWith(AndroidJUnit4::class)
class EdsAppScreenTest {
    /**
     * The empty rule starts no activity itself; it finds the composition of the activity that
     * ActivityScenario launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: EdsViewModel
    /**
     * A getter, so each access reads the current state rather than a value captured once.
     */
    private val form get() = vm.uiState.value.form
    /**
     * Narrows a match to a dialog's copy where the screen behind it shows the same text or action.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    @After
    fun tearDown() {
        // The activity is closed first; then the database instance it opened is closed and
        // forgotten.
        scenario.close()
        resetEdsDatabase()
        forgetViewModelFactory()
    }

    // The activity's factory hands an AndroidViewModel the Application of the process-wide
    // AndroidViewModelFactory, which Robolectric keeps from the test that made it; forget it, so
    // the view model gets this test's app (its cache and presets database).
    private fun forgetViewModelFactory() =
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        // Also cleared before launch, so the first test in this class does not get a factory left
        // by another test class.
        forgetViewModelFactory()
        scenario = ActivityScenario.launch(intent)
        // The activity's own view model (`by viewModels()` stores it under the same key).
        scenario.onActivity { vm = ViewModelProvider(it)[EdsViewModel::class.java] }
    }

    /**
     * Polls every 20 ms for up to 30 s. Each round first runs the work posted to the main looper
     * and waits for Compose to go idle, then checks the condition. On timeout, the message carries
     * the whole uiState.
     */
    private fun awaitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: ${vm.uiState.value}")
            Thread.sleep(20)
        }
    }

    /** Starts the app with a work order handed over by another app. */
    private fun launchWithOrder() {
        // The app gets a content URI served by the test provider, not a file path, as it would
        // from another app.
        val pdf = writeTestWorkOrderPdf(File(app.cacheDir, "incoming"))
        launch(Intent(Intent.ACTION_VIEW, testContentUri(pdf)).setClass(app, MainActivity::class.java))
        awaitUntil("the imported order") { vm.uiState.value.hasImportedPdf }
        // The header summary pairs the order number with the customer.
        rule.onNodeWithText("Nr. 4711 · Hausverwaltung", substring = true).assertIsDisplayed()
        // The status shows as a snackbar and is consumed; it goes after a few seconds and no
        // longer covers the lower part of the form.
        rule.onNodeWithText("Arbeitsauftrag Nr. 4711 geladen").assertIsDisplayed()
        // The message is already cleared while the snackbar shows, so it is shown only once.
        assertNull(vm.uiState.value.statusMessage)
        // Moves the Compose clock past the snackbar's display time instead of waiting in real
        // time.
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("Arbeitsauftrag Nr. 4711 geladen").assertDoesNotExist()
    }

    /**
     * Returns false instead of throwing, so it can be used inside awaitUntil.
     */
    private fun hasNodeWithText(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun startShowsTheEmptyState() {
        launch()
        rule.onNodeWithText("So funktioniert es").assertIsDisplayed()
        rule.onNodeWithText("Arbeitsauftrag-PDF auswählen", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Kundenunterschrift erfassen", substring = true).assertExists()
        rule.onNodeWithText("Neu").assertIsDisplayed()
        // The order's actions come only with an order.
        rule.onNodeWithText("Vorschau").assertDoesNotExist()
        rule.onNodeWithText("Teilen").assertDoesNotExist()
    }

    @Test
    fun typingAndChoosingUpdatesTheForm() {
        launchWithOrder()
        // Stores a known employee through the view model, without opening the presets dialog.
        rule.runOnUiThread { vm.addSavedEmployee("B. Bekannt") }
        // Fields are found by label; performScrollTo brings each into view in the scrolling form
        // before typing.
        rule.onNodeWithText("Mitarbeiter").performScrollTo().performTextInput("Max Muster")
        rule.onNodeWithText("Termin ab").performScrollTo().performTextInput("04.12.2026 08:30")
        rule.onNodeWithText("Besteller").performScrollTo().performTextInput("Fr. Beispiel")
        // The calendar keeps the time after the date.
        rule.onAllNodesWithContentDescription("Datum aus Kalender wählen")[0].performScrollTo().performClick()
        rule.onNodeWithText("Übernehmen").performClick()
        // Replacement rather than input, so any value already in the field is overwritten and the
        // field holds just "7".
        rule.onNodeWithText("Pos").performScrollTo().performTextReplacement("7")
        rule.onNodeWithText("Komponenten / Artikel").performScrollTo().performTextInput("Eckventil")
        rule.onNodeWithText("lt. Auftrag").performScrollTo().performTextInput("2 Stk")
        rule.onNodeWithText("Preis/EH").performScrollTo().performTextInput("24,50 €")
        rule.onNodeWithText("zusätzlich").performScrollTo().performTextInput("x")
        // The employee from the view model reaches the presets asynchronously; the menu lists it
        // only after that.
        awaitUntil("the known employee") { "B. Bekannt" in vm.uiState.value.presets.allEmployees }
        rule.onNodeWithContentDescription("Bekannte Mitarbeiter").performScrollTo().performClick()
        rule.onNodeWithText("B. Bekannt").performClick()
        // Fills the row's start with the current moment; the pattern check below expects
        // dd.MM.yyyy HH:mm.
        rule.onNodeWithText("Jetzt eintragen").performScrollTo().performClick()
        rule.onNodeWithText("AZ").performScrollTo().performTextInput("1,5")
        rule.onNodeWithText("Weg").performScrollTo().performTextInput("0,5")
        rule.onNodeWithText("FP").performScrollTo().performTextInput("1")
        rule.onNodeWithText("Datum").performScrollTo().performTextReplacement("05.12.2026")
        // The continuation hint is absent while the work text is short.
        rule.onNodeWithText("+ Beiblatt").assertDoesNotExist()
        rule.onNodeWithText("Beschreibung der Arbeiten").performScrollTo()
            .performTextInput((1..7).joinToString("\n") { "Arbeitsschritt $it" })

        // Seven lines of work text are enough to make the hint appear.
        rule.onNodeWithText("+ Beiblatt").assertExists()
        // Every typed or chosen value must have reached its own field of the form state.
        with(form) {
            assertEquals(listOf("Max Muster", "04.12.2026 08:30", "Fr. Beispiel"), listOf(headerMitarbeiter, headerTerminAb, headerBesteller))
            assertTrue(performedWork.startsWith("Arbeitsschritt 1\n"))
            assertEquals(listOf("7", "Eckventil", "2 Stk", "24,50 €", "x"), materialRows.single().run { listOf(pos, article, perOrder, pricePerUnit, additional) })
            val labor = laborRows.single()
            assertEquals(listOf("B. Bekannt", "1,5", "0,5", "1"), listOf(labor.employee, labor.workHours, labor.travelTime, labor.flatRate))
            assertTrue(labor.dateStart, labor.dateStart.matches(Regex("""\d{2}\.\d{2}\.\d{4} \d{2}:\d{2}""")))
            assertEquals("05.12.2026", signatureDate)
        }
    }

    @Test
    fun rowsAreAddedAndRemoved() {
        launchWithOrder()
        rule.onNodeWithText("+ Weitere Materialzeile hinzufügen").performScrollTo().performClick()
        // Index 1 is the added row, because the first row's label comes first.
        rule.onAllNodesWithText("Komponenten / Artikel")[1].performScrollTo().performTextInput("Zweite")
        rule.onNodeWithText("+ Weitere Arbeitszeitzeile hinzufügen").performScrollTo().performClick()
        rule.onAllNodesWithText("Name des Mitarbeiters")[1].performScrollTo().performTextInput("B. Zwei")
        assertEquals(2, form.materialRows.size)
        assertEquals(2, form.laborRows.size)

        // The remove icons: two material rows, then two labour rows; each removes its own row.
        rule.onAllNodesWithContentDescription("Zeile entfernen")[0].performScrollTo().performClick()
        // After the first removal three icons are left (material "Zweite", labour row 1, labour
        // row 2), so index 1 now removes the empty first labour row.
        rule.onAllNodesWithContentDescription("Zeile entfernen")[1].performScrollTo().performClick()

        assertEquals(listOf("Zweite"), form.materialRows.map { it.article })
        assertEquals(listOf("B. Zwei"), form.laborRows.map { it.employee })
        // Only one material field is left on the screen.
        rule.onAllNodesWithText("Komponenten / Artikel").assertCountEquals(1)
    }

    @Test
    fun presetFromThePickerFillsTheFirstEmptyRow() {
        launchWithOrder()
        // Row 1 holds "Rohr", and two empty rows follow it.
        rule.onNodeWithText("Komponenten / Artikel").performScrollTo().performTextInput("Rohr")
        rule.onNodeWithText("+ Weitere Materialzeile hinzufügen").performScrollTo().performClick()
        rule.onNodeWithText("+ Weitere Materialzeile hinzufügen").performScrollTo().performClick()
        rule.onNodeWithText("Aus Vorlage").performScrollTo().performClick()

        // The dialog's search field filters the list: "kugel" keeps the Kugelhahn preset and hides
        // the Eckventil one.
        rule.onNode(hasSetTextAction() and inDialog).performTextInput("kugel")
        rule.onNodeWithText("Eckventil 1/2\" Chrom").assertDoesNotExist()
        rule.onNodeWithText("Kugelhahn 1/2\"").performClick()
        // The dialog title counts the presets inserted so far.
        rule.onNodeWithText("Material aus Vorlage (1 eingefügt)").assertExists()
        rule.onNodeWithText("Fertig").performClick()

        rule.onNodeWithText("Material aus Vorlage", substring = true).assertDoesNotExist()
        // The preset fills the first empty row, row 2; "Rohr" stays and row 3 stays empty.
        assertEquals(listOf("Rohr", "Kugelhahn 1/2\"", ""), form.materialRows.map { it.article })
        // The row's lt. Auftrag value is taken from the preset.
        assertEquals("1 Stk", form.materialRows[1].perOrder)
    }

    @Test
    fun presetsDialogAddsAndRemovesAnEmployeeAndAMaterial() {
        launch()
        rule.onNodeWithContentDescription("Vorlagen verwalten").performClick()
        // The dialog's scrollable list; performScrollToNode brings lazily composed items into the
        // tree before they are matched.
        val list = rule.onNode(hasScrollToNodeAction() and inDialog)
        val employees = { vm.uiState.value.presets.allEmployees }
        list.performScrollToNode(hasText("Noch keine weiteren Mitarbeiter", substring = true))
        rule.onNodeWithText("Name hinzufügen").performTextInput("Erika Test")
        rule.onNodeWithContentDescription("Hinzufügen").performClick()
        awaitUntil("the employee saved") { "Erika Test" in employees() }
        list.performScrollToNode(hasText("Erika Test"))
        // The remove icon is picked through its sibling text, so the button in the right row is
        // clicked.
        rule.onNode(hasContentDescription("Entfernen") and hasAnySibling(hasText("Erika Test"))).performClick()
        awaitUntil("the employee removed") { "Erika Test" !in employees() }
        rule.onNodeWithText("Erika Test").assertDoesNotExist()

        list.performScrollToNode(hasText("Artikel / Komponente"))
        rule.onNodeWithText("Artikel / Komponente").performTextInput("Testrohr DN20")
        rule.onNodeWithText("lt. Auftrag").performTextInput("2 m")
        rule.onNodeWithText("Preis/EH (opt.)").performTextInput("3,20 €")
        rule.onNodeWithText("Material speichern").performClick()
        awaitUntil("the material preset") { vm.uiState.value.presets.savedMaterials.any { it.article == "Testrohr DN20" } }
        list.performScrollToNode(hasText("Testrohr DN20"))
        // The entry's second line joins the quantity and the price with " · ".
        rule.onNodeWithText("2 m · 3,20 €").assertExists()
        rule.onNode(hasContentDescription("Entfernen") and hasAnySibling(hasText("Testrohr DN20"))).performClick()
        awaitUntil("the material removed") { vm.uiState.value.presets.savedMaterials.none { it.article == "Testrohr DN20" } }
        rule.onNodeWithText("Testrohr DN20").assertDoesNotExist()

        rule.onNodeWithText("Fertig").performClick()
        // Closing the dialog also removes its material form.
        rule.onNodeWithText("Material speichern").assertDoesNotExist()
    }

    @Test
    fun signatureIsDrawnOnThePadsAndTakenOver() {
        launchWithOrder()
        rule.onNodeWithContentDescription("Unterschriftsfeld").performScrollTo().performTouchInput {
            swipe(centerLeft + Offset(5f, 0f), centerRight - Offset(5f, 0f), durationMillis = 300)
        }
        // The form holds exactly one stroke after one swipe.
        val stroke = form.signatureStrokes.single().points
        // Points are normalized to the pad: the swipe, kept 5 px inside the edges, starts near x
        // 0, ends near x 1 and stays near the middle in y.
        assertTrue(stroke.toString(), stroke.first().x < 0.1f && stroke.last().x > 0.9f && stroke.all { it.y in 0.4f..0.6f })

        // The large pad starts with the signature; Löschen there, a new stroke, Übernehmen.
        rule.onNodeWithText("Groß unterschreiben").performScrollTo().performClick()
        // inDialog picks the large pad's Löschen, not the one on the main screen.
        rule.onNode(hasText("Löschen") and inDialog).performClick()
        rule.onNode(hasContentDescription("Unterschriftsfeld") and inDialog).performTouchInput {
            swipe(topLeft + Offset(5f, 5f), bottomRight - Offset(5f, 5f), durationMillis = 300)
        }
        rule.onNodeWithText("Übernehmen").performClick()
        // Übernehmen replaces the form's strokes with those of the large pad; one stroke remains
        // because the pad was cleared first.
        val taken = form.signatureStrokes.single().points
        // The diagonal runs from top left to bottom right, so y goes from under 0.2 to over 0.8.
        assertTrue(taken.toString(), taken.first().y < 0.2f && taken.last().y > 0.8f && taken.last().x > 0.8f)

        // Löschen on the main screen clears the signature in the form.
        rule.onNodeWithText("Löschen").performScrollTo().performClick()
        assertTrue(form.signatureStrokes.isEmpty())
    }

    @Test
    fun previewOpensAndItsPagesTurn() {
        launchWithOrder()
        // Work text past page 1 adds the continuation page.
        rule.runOnUiThread { vm.updatePerformedWork((1..12).joinToString("\n") { "Arbeitsschritt $it" }) }
        rule.onNodeWithText("Vorschau").performClick()
        // Pages are rendered asynchronously; the page counter shows once both pages are ready.
        awaitUntil("the rendered preview") { hasNodeWithText("Seite 1 von 2") }
        // Each rendered page image is labelled with its page number.
        rule.onNodeWithContentDescription("Seite 1").assertIsDisplayed()
        rule.onNodeWithContentDescription("Nächste Seite").performClick()
        rule.onNodeWithText("Seite 2 von 2").assertIsDisplayed()
        rule.onNodeWithContentDescription("Seite 2").assertIsDisplayed()
        rule.onNodeWithContentDescription("Vorherige Seite").performClick()
        rule.onNodeWithText("Seite 1 von 2").assertIsDisplayed()
        rule.onNodeWithText("Fertig").performClick()
        rule.onNodeWithText("Seite 1 von 2").assertDoesNotExist()
        // Closing the preview also resets the flag in the view model.
        assertTrue(!vm.uiState.value.isPreviewVisible)
    }

    @Test
    fun aboutDialogOpensAndCloses() {
        launch()
        rule.onNodeWithContentDescription("Über die App").performClick()
        // The about text appears only inside the dialog, so its absence below shows that the
        // dialog closed.
        rule.onNodeWithText("Entwickelt von").assertIsDisplayed()
        rule.onNodeWithText("Schließen").performClick()
        rule.onNodeWithText("Entwickelt von").assertDoesNotExist()
    }
}
