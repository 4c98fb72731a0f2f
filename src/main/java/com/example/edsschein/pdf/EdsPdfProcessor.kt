/*
 * Fills the first page of a work-order PDF with form data and appends A4 continuation pages for
 * whatever does not fit. The anchor locator inspects the loaded document, and its anchors feed the
 * template layout that fixes every coordinate on page 1. Its metadata feeds the continuation page
 * headers. Text placement is shared by all drawing paths: sanitize characters for the chosen font,
 * shrink the font size in 0.5 pt steps, then truncate. Performed-work text, material rows and
 * labor rows that pass page 1 are gathered and rendered page by page with a moving y cursor. The
 * companion's ensureInitialized sets up the PDFBox Android resource loader once per process.
 */
package com.example.edsschein.pdf

import android.content.Context

import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.model.LaborRow
import com.example.edsschein.model.MaterialRow
import com.example.edsschein.model.SignatureStroke
import com.example.edsschein.model.WorkOrderFormState
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font

import java.io.File
import java.io.FileInputStream

/**
 * Holds only the anchor locator, so one instance can process any number of files; every method
 * opens and closes its own document or works on the stream it is given.
 */
class EdsPdfProcessor(
    private val anchorLocator: EdsPdfAnchorLocator = EdsPdfAnchorLocator()
) {
    /**
     * The document stays open only while the locator reads it; `use` closes it after the result is
     * returned.
     */
    fun inspectPdf(sourceFile: File, displayName: String): PdfInspectionResult {
        PDDocument.load(sourceFile).use { document ->
            return anchorLocator.inspect(document, displayName)
        }
    }

    /**
     * Returns the same outputFile it was given, after the filled document has been saved there;
     * any load, font or save failure propagates as an exception.
     */
    fun fillAndWritePdf(sourceFile: File, outputFile: File, form: WorkOrderFormState): File {
        outputFile.parentFile?.mkdirs()
        PDDocument.load(sourceFile).use { document ->
            require(document.numberOfPages > 0) { "Die PDF-Datei enthält keine Seiten." }
            // The anchors from this inspection drive the page 1 layout, and its metadata supplies
            // order number, customer number and site address for continuation headers.
            val inspection = anchorLocator.inspect(document, sourceFile.name)
            val page = document.getPage(0)
            // Passing the media box origin as well as its size keeps coordinates correct on pages
            // whose box does not start at (0, 0).
            val template = EdsPdfTemplateLayout.resolve(
                pageLeft = page.mediaBox.lowerLeftX,
                pageBottom = page.mediaBox.lowerLeftY,
                pageWidth = page.mediaBox.width,
                pageHeight = page.mediaBox.height,
                anchors = inspection.anchors
            )
            // Prefers an embedded system TrueType font so non-ASCII names can be shown, otherwise
            // falls back to a standard Type 1 font whose narrower character set sanitizeText works
            // around.
            val regularFont = loadBestFont(document, ANDROID_REGULAR_FONT_CANDIDATES, PDType1Font.HELVETICA)
            val boldFont = loadBestFont(document, ANDROID_BOLD_FONT_CANDIDATES, PDType1Font.HELVETICA_BOLD)
            // Written inside the content-stream block below and read only after that stream is
            // closed, to decide on continuation pages.
            var overflowWorkLines = emptyList<String>()
            // APPEND keeps the template's existing content; the last true resets the graphics
            // context so transforms left by the template do not shift the coordinates used here.
            PDPageContentStream(
                document,
                page,
                PDPageContentStream.AppendMode.APPEND,
                true,
                true
            ).use { cs ->
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                // Default stroke color for page 1; the vector signature sets its own color inside
                // a saved graphics state.
                cs.setStrokingColor(15 / 255f, 32 / 255f, 84 / 255f)

                // Blank header values are skipped entirely, and set values are trimmed; employee
                // and date are right-aligned to their anchors while the orderer is left-aligned.
                if (form.headerMitarbeiter.isNotBlank()) {
                    drawRightAlignedFittedText(cs, regularFont, form.headerMitarbeiter.trim(), template.mitarbeiterRightX, template.mitarbeiterBaselineY, template.mitarbeiterMaxWidth, 9.5f)
                }
                if (form.headerTerminAb.isNotBlank()) {
                    drawRightAlignedFittedText(cs, regularFont, form.headerTerminAb.trim(), template.terminAbRightX, template.terminAbBaselineY, template.terminAbMaxWidth, 9.5f)
                }
                if (form.headerBesteller.isNotBlank()) {
                    drawFittedText(cs, regularFont, form.headerBesteller.trim(), template.bestellerLeftX, template.bestellerBaselineY, template.bestellerMaxWidth, 9.5f)
                }
                // Lines that cannot fit in the area even at 8 pt come back here and are carried to
                // the continuation page.
                if (form.performedWork.isNotBlank()) {
                    overflowWorkLines = drawWrappedMultilineTextWithOverflow(
                        cs = cs,
                        font = regularFont,
                        text = form.performedWork,
                        area = template.performedWorkArea,
                        preferredFontSize = 9.5f
                    )
                }
                // Row index selects the baseline, so a blank row leaves its line empty instead of
                // moving later rows up; rows past the template's baseline count are not drawn on
                // page 1.
                form.materialRows.take(template.materials.rowBaselineYs.size).forEachIndexed { index, row ->
                    if (row.isNotBlank()) {
                        drawMaterialRowFields(cs, regularFont, template.materials, row, template.materials.rowBaselineYs[index])
                    }
                }
                form.laborRows.take(template.labor.rowBaselineYs.size).forEachIndexed { index, row ->
                    if (row.isNotBlank()) {
                        drawLaborRowFields(cs, regularFont, template.labor, row, template.labor.rowBaselineYs[index])
                    }
                }

                // The signature goes onto page 1 unconditionally here; the continuation path draws
                // the same date and strokes again on its last page.
                drawSignatureBlock(
                    cs = cs,
                    regularFont = regularFont,
                    date = form.signatureDate,
                    strokes = form.signatureStrokes,
                    dateLeftX = template.signatureDateLeftX,
                    dateBaselineY = template.signatureDateBaselineY,
                    box = template.signatureBox
                )
            }

            // Overflow-Behandlung (dynamische Beiblaetter wenn Text nicht passt):
            // 1. Material-Tabelle: Zeilen ab Index 5 (= 6. Zeile) als Fortsetzung
            // 2. LV-Tabelle: Zeilen ab Index 4 (= 5. Zeile) als Fortsetzung
            val materialOverflow = form.materialRows.drop(WorkOrderFormState.PAGE_1_MATERIAL_ROWS).filter { it.isNotBlank() }
            // Blank overflow rows are dropped, so a form with only empty extra rows adds no page.
            val laborOverflow = form.laborRows.drop(WorkOrderFormState.PAGE_1_LABOR_ROWS).filter { it.isNotBlank() }
            // At least one continuation page is created only when some overflow exists.
            if (overflowWorkLines.isNotEmpty() || materialOverflow.isNotEmpty() || laborOverflow.isNotEmpty()) {
                appendContinuationPages(
                    document = document,
                    regularFont = regularFont,
                    boldFont = boldFont,
                    metadata = inspection.metadata,
                    overflowWorkLines = overflowWorkLines,
                    overflowMaterials = materialOverflow,
                    overflowLabor = laborOverflow,
                    signatureDate = form.signatureDate,
                    signatureStrokes = form.signatureStrokes
                )
            }
            // Saving inside `use` writes the document before it is closed; all content streams are
            // closed by this point.
            document.save(outputFile)
        }
        return outputFile
    }

    /**
     * Each non-blank field is trimmed and drawn at 9 pt, shrinking to 6.5 pt if needed; the price
     * is right-aligned at its column edge and the other fields start at their column's left x.
     */
    private fun drawMaterialRowFields(
        cs: PDPageContentStream,
        font: PDFont,
        matLayout: MaterialColumnLayout,
        row: MaterialRow,
        y: Float
    ) {
        if (row.pos.isNotBlank()) drawFittedText(cs, font, row.pos.trim(), matLayout.posX, y, matLayout.posMaxWidth, 9f)
        if (row.article.isNotBlank()) drawFittedText(cs, font, row.article.trim(), matLayout.articleX, y, matLayout.articleMaxWidth, 9f)
        if (row.perOrder.isNotBlank()) drawFittedText(cs, font, row.perOrder.trim(), matLayout.perOrderX, y, matLayout.perOrderMaxWidth, 9f)
        if (row.pricePerUnit.isNotBlank()) drawRightAlignedFittedText(cs, font, row.pricePerUnit.trim(), matLayout.priceRightX, y, matLayout.priceMaxWidth, 9f)
        if (row.additional.isNotBlank()) drawFittedText(cs, font, row.additional.trim(), matLayout.additionalX, y, matLayout.additionalMaxWidth, 9f)
    }

    /**
     * Same pattern as material rows, but all five labor fields are left-aligned at their column
     * starts.
     */
    private fun drawLaborRowFields(
        cs: PDPageContentStream,
        font: PDFont,
        labLayout: LaborColumnLayout,
        row: LaborRow,
        y: Float
    ) {
        if (row.employee.isNotBlank()) drawFittedText(cs, font, row.employee.trim(), labLayout.employeeX, y, labLayout.employeeMaxWidth, 9f)
        if (row.dateStart.isNotBlank()) drawFittedText(cs, font, row.dateStart.trim(), labLayout.dateStartX, y, labLayout.dateStartMaxWidth, 9f)
        if (row.workHours.isNotBlank()) drawFittedText(cs, font, row.workHours.trim(), labLayout.azX, y, labLayout.azMaxWidth, 9f)
        if (row.travelTime.isNotBlank()) drawFittedText(cs, font, row.travelTime.trim(), labLayout.wegX, y, labLayout.wegMaxWidth, 9f)
        if (row.flatRate.isNotBlank()) drawFittedText(cs, font, row.flatRate.trim(), labLayout.fpX, y, labLayout.fpMaxWidth, 9f)
    }

    /**
     * Draws the date left of the signature and then the strokes; strokes with no points count as
     * absent.
     */
    private fun drawSignatureBlock(
        cs: PDPageContentStream,
        regularFont: PDFont,
        date: String,
        strokes: List<SignatureStroke>,
        dateLeftX: Float,
        dateBaselineY: Float,
        box: RectPoints
    ) {
        if (date.isNotBlank()) {
            // With a signature present the date must stop 4 pt before the box, but never narrower
            // than 42 pt: dateLeftX 340 and box.left 400 give 56 pt, box.left 370 gives 26 pt,
            // which becomes 42.
            val maxW = if (strokes.any { it.points.isNotEmpty() })
                ((box.left - dateLeftX) - 4f).coerceAtLeast(42f)
            else
                60f
            drawFittedText(cs, regularFont, date.trim(), dateLeftX, dateBaselineY, maxW, 8.5f)
        }
        if (strokes.any { it.points.isNotEmpty() }) drawVectorSignature(cs, strokes, box)
    }

    /**
     * Stroke points are normalized to 0..1 and clamped, x measured from the box's left and y
     * downward from its top. With box.left 400, box.width 120, box.top 200 and box.height 40,
     * point (0.5, 0.25) maps to (460, 190).
     */
    private fun drawVectorSignature(
        cs: PDPageContentStream,
        strokes: List<SignatureStroke>,
        box: RectPoints
    ) {
        val renderable = strokes.filter { it.points.isNotEmpty() }
        // Callers already check for points, but this guard keeps the save/restore pair from being
        // emitted for nothing.
        if (renderable.isEmpty()) return

        // Save and restore keep the signature's line width, caps and color from leaking into
        // drawing that follows on the same stream.
        cs.saveGraphicsState()
        cs.setLineWidth(1.45f)
        // Cap and join style 1 are round, which softens the polyline corners and makes a short
        // segment appear as a dot.
        cs.setLineCapStyle(1)
        cs.setLineJoinStyle(1)
        cs.setStrokingColor(18 / 255f, 42 / 255f, 110 / 255f)

        renderable.forEach { stroke ->
            val points = stroke.points
            val first = points.first()
            val firstX = box.left + (first.x.coerceIn(0f, 1f) * box.width)
            val firstY = box.top - (first.y.coerceIn(0f, 1f) * box.height)

            // A single point has no length to stroke, so a 0.5 pt segment is drawn to leave a
            // visible mark.
            if (points.size == 1) {
                cs.moveTo(firstX, firstY)
                cs.lineTo(firstX + 0.5f, firstY)
                cs.stroke()
                return@forEach
            }

            cs.moveTo(firstX, firstY)
            // Each point after the first extends the same path, so one stroke call per stroke
            // draws the whole line.
            for (index in 1 until points.size) {
                val point = points[index]
                val x = box.left + (point.x.coerceIn(0f, 1f) * box.width)
                val y = box.top - (point.y.coerceIn(0f, 1f) * box.height)
                cs.lineTo(x, y)
            }
            cs.stroke()
        }

        cs.restoreGraphicsState()
    }

    /**
     * Lays out overflow on new A4 pages using a downward-moving y cursor; a new page is started
     * whenever the next block would fall below minY. On A4 (595.28 × 841.89 pt), left ≈ 56.6,
     * right ≈ 566.1, footerLineY ≈ 101.0 and minY ≈ 125.0. The last page always ends with the
     * customer confirmation and signature block.
     */
    private fun appendContinuationPages(
        document: PDDocument,
        regularFont: PDFont,
        boldFont: PDFont,
        metadata: ImportedOrderMetadata,
        overflowWorkLines: List<String>,
        overflowMaterials: List<MaterialRow>,
        overflowLabor: List<LaborRow>,
        signatureDate: String,
        signatureStrokes: List<SignatureStroke>
    ) {
        val pageSize = PDRectangle.A4
        val pageWidth = pageSize.width
        val pageHeight = pageSize.height
        val left = pageWidth * 0.095f
        val right = pageWidth * 0.951f
        val contentWidth = right - left
        val footerLineY = pageHeight * 0.12f
        val footerClearance = 24f
        val minY = footerLineY + footerClearance
        // Resolved at the A4 origin without anchors, so continuation columns come from the
        // layout's own default positions rather than the imported page.
        val continuationTemplate = EdsPdfTemplateLayout.resolve(0f, 0f, pageWidth, pageHeight)

        var page = PDPage(PDRectangle.A4)
        document.addPage(page)
        var cs = PDPageContentStream(document, page)
        // Numbering continues from the existing pages: a one-page template makes the first
        // continuation page number 2.
        var pageNumber = document.numberOfPages

        var y = drawContinuationHeaderAndFooter(
            cs = cs,
            regularFont = regularFont,
            boldFont = boldFont,
            metadata = metadata,
            pageHeight = pageHeight,
            left = left,
            right = right,
            footerLineY = footerLineY,
            pageNumber = pageNumber
        )

        // Local function sharing the mutable page, cs, pageNumber and y, so after a break every
        // later step draws on the new page; the old stream is closed first because an open stream
        // cannot be saved.
        fun ensureSpace(requiredHeight: Float) {
            if (y - requiredHeight < minY) {
                cs.close()
                page = PDPage(PDRectangle.A4)
                document.addPage(page)
                pageNumber = document.numberOfPages
                cs = PDPageContentStream(document, page)
                y = drawContinuationHeaderAndFooter(
                    cs = cs,
                    regularFont = regularFont,
                    boldFont = boldFont,
                    metadata = metadata,
                    pageHeight = pageHeight,
                    left = left,
                    right = right,
                    footerLineY = footerLineY,
                    pageNumber = pageNumber
                )
            }
        }

        if (overflowWorkLines.isNotEmpty()) {
            // 34 pt covers the heading and one text line, so the heading is never left alone at a
            // page bottom.
            ensureSpace(34f)
            cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
            drawFittedText(cs, boldFont, "Durchgeführte Arbeiten (Fortsetzung)", left, y, contentWidth, 10f)
            y -= 16f
            // Each line needs 17.5 pt of room and advances 13.5 pt; empty strings are paragraph
            // breaks and still advance the cursor.
            overflowWorkLines.forEach { line ->
                ensureSpace(17.5f)
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                if (line.isNotEmpty()) drawFittedText(cs, regularFont, line, left, y, contentWidth, 9.5f)
                y -= 13.5f
            }
            y -= 14f
        }

        if (overflowMaterials.isNotEmpty()) {
            // Draws a shaded band from y − 5 to y + 13 with a rule on top and bold column titles;
            // ensureSpace(44) keeps the header together with at least one row.
            fun matHeader() {
                ensureSpace(44f)
                cs.setNonStrokingColor(238 / 255f, 242 / 255f, 248 / 255f)
                cs.addRect(left, y - 5f, contentWidth, 18f)
                cs.fill()
                cs.setStrokingColor(90 / 255f, 100 / 255f, 115 / 255f)
                cs.setLineWidth(0.7f)
                cs.moveTo(left, y + 13f)
                cs.lineTo(right, y + 13f)
                cs.stroke()
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                // Spalten identisch zum Hauptfenster
                val matLayout = continuationTemplate.materials
                drawFittedText(cs, boldFont, "Pos", matLayout.posX, y, matLayout.posMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "gelieferte Komponenten/Zubehör/Artikel (Fortsetzung)", matLayout.articleX, y, matLayout.articleMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "lt.Auftrag", matLayout.perOrderX, y, matLayout.perOrderMaxWidth, 8.5f)
                drawRightAlignedFittedText(cs, boldFont, "Preis/EH", matLayout.priceRightX, y, matLayout.priceMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "zusätzlich", matLayout.additionalX, y, matLayout.additionalMaxWidth, 8.5f)
                y -= 22f
            }
            matHeader()
            // Breaks are handled here rather than through ensureSpace so that the column header is
            // repeated at the top of each new page.
            overflowMaterials.forEach { row ->
                if (y - 20f < minY) {
                    // Bei Seitenumbruch: wenn nötig neue Seite, dann Header erneut
                    cs.close()
                    page = PDPage(PDRectangle.A4)
                    document.addPage(page)
                    pageNumber = document.numberOfPages
                    cs = PDPageContentStream(document, page)
                    y = drawContinuationHeaderAndFooter(cs, regularFont, boldFont, metadata, pageHeight, left, right, footerLineY, pageNumber)
                    matHeader()
                }
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                // Rows use the continuation template's columns so they line up with the header
                // titles, and a light rule is drawn 4 pt below each baseline.
                drawMaterialRowFields(cs, regularFont, continuationTemplate.materials, row, y)
                cs.setStrokingColor(180 / 255f, 190 / 255f, 204 / 255f)
                cs.setLineWidth(0.5f)
                cs.moveTo(left, y - 4f)
                cs.lineTo(right, y - 4f)
                cs.stroke()
                y -= 20f
            }
            y -= 14f
        }

        if (overflowLabor.isNotEmpty()) {
            // Spaltengrenzen fuer Trennlinien in der Fortsetzung
            val labLayout = continuationTemplate.labor
            // Divider x sits midway between two column starts, pulled 4 pt left: azX 400 and wegX
            // 440 give 416.
            val fortAzWegX = (labLayout.azX + labLayout.wegX) / 2f - 4f
            val fortWegFpX = (labLayout.wegX + labLayout.fpX) / 2f - 4f

            fun laborHeader() {
                ensureSpace(44f)
                cs.setNonStrokingColor(238 / 255f, 242 / 255f, 248 / 255f)
                cs.addRect(left, y - 5f, contentWidth, 18f)
                cs.fill()
                cs.setStrokingColor(90 / 255f, 100 / 255f, 115 / 255f)
                cs.setLineWidth(0.7f)
                cs.moveTo(left, y + 13f)
                cs.lineTo(right, y + 13f)
                cs.stroke()
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                drawFittedText(cs, boldFont, "Arbeitszeit für Mitarbeiter (Fortsetzung)", labLayout.employeeX, y, labLayout.employeeMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "Datum/Beginn", labLayout.dateStartX, y, labLayout.dateStartMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "AZ", labLayout.azX, y, labLayout.azMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "Weg", labLayout.wegX, y, labLayout.wegMaxWidth, 8.5f)
                drawFittedText(cs, boldFont, "FP", labLayout.fpX, y, labLayout.fpMaxWidth, 8.5f)
                y -= 22f
            }
            laborHeader()
            // Same paging rule as the material table: 20 pt per row, with the labor header
            // repeated after each break.
            overflowLabor.forEach { row ->
                if (y - 20f < minY) {
                    cs.close()
                    page = PDPage(PDRectangle.A4)
                    document.addPage(page)
                    pageNumber = document.numberOfPages
                    cs = PDPageContentStream(document, page)
                    y = drawContinuationHeaderAndFooter(cs, regularFont, boldFont, metadata, pageHeight, left, right, footerLineY, pageNumber)
                    laborHeader()
                }
                cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
                drawLaborRowFields(cs, regularFont, continuationTemplate.labor, row, y)
                cs.setStrokingColor(180 / 255f, 190 / 255f, 204 / 255f)
                cs.setLineWidth(0.5f)
                cs.moveTo(left, y - 4f)
                cs.lineTo(right, y - 4f)
                // Spaltentrennlinien AZ | Weg | FP
                cs.moveTo(fortAzWegX, y + 12f)
                cs.lineTo(fortAzWegX, y - 4f)
                cs.moveTo(fortWegFpX, y + 12f)
                cs.lineTo(fortWegFpX, y - 4f)
                // One stroke call paints the row rule and both dividers, because they were all
                // added to the same path.
                cs.stroke()
                y -= 20f
            }
            y -= 14f
        }

        // Unterschriftsbereich: bei zu wenig Platz auf neuer Seite
        if (y - 76f < minY) {
            // Starts a new page when the 76 pt signature section would not fit above minY.
            cs.close()
            page = PDPage(PDRectangle.A4)
            document.addPage(page)
            pageNumber = document.numberOfPages
            cs = PDPageContentStream(document, page)
            y = drawContinuationHeaderAndFooter(cs, regularFont, boldFont, metadata, pageHeight, left, right, footerLineY, pageNumber)
        }

        // Since the check above keeps y at least footerLineY + 100, y − 44 is never below
        // footerLineY + 42, so the line sits at footerLineY + 42, about 143 pt on A4.
        val footerTextY = (footerLineY + 42f).coerceAtMost(y - 44f)
        // On A4 the signature line starts at about 411.9 pt and runs to the right margin.
        val sigBoxLeft = pageWidth * 0.692f
        cs.setStrokingColor(30 / 255f, 41 / 255f, 59 / 255f)
        cs.setLineWidth(0.8f)
        cs.moveTo(sigBoxLeft, footerTextY)
        cs.lineTo(right, footerTextY)
        cs.stroke()
        cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
        // The two captions sit 11 and 22 pt below the signature line, with the second indented
        // further.
        drawFittedText(cs, regularFont, "Bestätigung durch den Kunden", sigBoxLeft + 10f, footerTextY - 11f, right - sigBoxLeft, 8.5f)
        drawFittedText(cs, regularFont, "Datum und Unterschrift", sigBoxLeft + 24f, footerTextY - 22f, right - sigBoxLeft, 8.5f)

        // The box starts 0.088 page widths right of the line start, leaving room for the date
        // written at sigBoxLeft + 2; it spans 36 to 2 pt above the line (top to bottom).
        val signatureBoxContinuation = RectPoints(
            sigBoxLeft + (pageWidth * 0.088f),
            footerTextY + 36f,
            right,
            footerTextY + 2f
        )
        // With strokes present the date width becomes box.left − dateLeftX − 4, about 52.4 − 2 − 4
        // ≈ 46.4 pt on A4, just above the 42 pt floor.
        drawSignatureBlock(
            cs = cs,
            regularFont = regularFont,
            date = signatureDate,
            strokes = signatureStrokes,
            dateLeftX = sigBoxLeft + 2f,
            dateBaselineY = footerTextY + 4f,
            box = signatureBoxContinuation
        )

        // Closes whichever stream is current, including one opened by the last page break.
        cs.close()
    }

    /**
     * Draws the fixed header band, the order info box and the numbered footer rule, then returns
     * the baseline where content may start. On A4: headTopY ≈ 779.9, rule ≈ 769.9, infoTopY ≈
     * 757.9, returning ≈ 699.9 with a site address or ≈ 713.9 without.
     */
    private fun drawContinuationHeaderAndFooter(
        cs: PDPageContentStream,
        regularFont: PDFont,
        boldFont: PDFont,
        metadata: ImportedOrderMetadata,
        pageHeight: Float,
        left: Float,
        right: Float,
        footerLineY: Float,
        pageNumber: Int
    ): Float {
        val contentWidth = right - left
        // Kopfbereich: Firmenname (blau) + Beiblatt-Markierung
        val headH = 62f
        val headTopY = pageHeight - headH
        cs.setNonStrokingColor(30 / 255f, 90 / 255f, 214 / 255f)
        // Company name gets 65% of the content width and the continuation label 35%, so the two
        // never overlap.
        drawFittedText(cs, boldFont, "Muster Haustechnik GmbH", left, headTopY, contentWidth * 0.65f, 13f)
        drawRightAlignedFittedText(cs, boldFont, "BEIBLATT / FORTSETZUNG", right, headTopY, contentWidth * 0.35f, 10.5f)
        // Trennlinie unter dem Kopfbereich
        val headerRuleY = headTopY - 10f
        cs.setStrokingColor(30 / 255f, 90 / 255f, 214 / 255f)
        cs.setLineWidth(1.6f)
        cs.moveTo(left, headerRuleY)
        cs.lineTo(right, headerRuleY)
        cs.stroke()
        // Auftragsinfos im Kopfbereich
        val infoTopY = headerRuleY - 12f
        val hasSite = metadata.siteAddress.isNotBlank()
        // The info box grows from 20 to 34 pt only when a site address needs a second line.
        val infoHeight = if (hasSite) 34f else 20f
        cs.setNonStrokingColor(244 / 255f, 247 / 255f, 252 / 255f)
        cs.addRect(left, infoTopY - infoHeight, contentWidth, infoHeight)
        cs.fill()
        cs.setNonStrokingColor(15 / 255f, 23 / 255f, 42 / 255f)
        // Without an order number a generic continuation title is shown instead.
        val headerText = if (metadata.orderNumber.isNotBlank()) "Arbeitsauftrag Nr. ${metadata.orderNumber}"
                         else "Arbeitsauftrag — Fortsetzung"
        drawFittedText(cs, boldFont, headerText, left + 6f, infoTopY - 13f, contentWidth * 0.60f, 9.5f)
        // The customer number is right-aligned 6 pt inside the box and shares a baseline with the
        // title.
        if (metadata.customerNumber.isNotBlank()) drawRightAlignedFittedText(cs, regularFont, "Kundennummer: ${metadata.customerNumber}", right - 6f, infoTopY - 13f, contentWidth * 0.36f, 9f)
        if (hasSite) drawFittedText(cs, regularFont, "Baustelle: ${metadata.siteAddress}", left + 6f, infoTopY - 27f, contentWidth - 12f, 8.8f)
        // Footer-Bereich: nummerierte Seitenfuss-Trennlinie + Seitennummer
        cs.setStrokingColor(30 / 255f, 90 / 255f, 214 / 255f)
        cs.setLineWidth(0.9f)
        cs.moveTo(left, footerLineY)
        cs.lineTo(right, footerLineY)
        cs.stroke()
        cs.setNonStrokingColor(71 / 255f, 85 / 255f, 105 / 255f)
        // Centered manually: x = (left + right − labelW) / 2, placed 22 pt below the footer rule.
        // The label bypasses sanitizeText because it holds only digits, spaces and hyphens.
        val pageLabel = "- $pageNumber -"
        val labelW = measureWidth(regularFont, pageLabel, 8.5f)
        cs.beginText()
        cs.setFont(regularFont, 8.5f)
        cs.newLineAtOffset((left + right - labelW) / 2f, footerLineY - 22f)
        cs.showText(pageLabel)
        cs.endText()

        // Gesamte Header-Hoehe: headH + 10 + 12 + infoHeight + 24 (Abstand)
        return infoTopY - infoHeight - 24f
    }

    /**
     * Returns the first candidate file that exists, is readable and parses, embedding only the
     * used glyph subset; parse errors are swallowed and the next path is tried. With no usable
     * file, the fallback is returned.
     */
    private fun loadBestFont(
        document: PDDocument,
        candidates: List<String>,
        fallback: PDFont
    ): PDFont {
        for (path in candidates) {
            val file = File(path)
            if (!file.exists() || !file.canRead()) continue
            val loaded = runCatching {
                FileInputStream(file).use { input ->
                    PDType0Font.load(document, input, true)
                }
            }.getOrNull()
            if (loaded != null) return loaded
        }
        return fallback
    }

    /**
     * Keeps newlines, turns tabs into spaces and drops carriage returns, then tests every UTF-16
     * char with font.encode, which throws when the font cannot encode it. A failing char is
     * replaced by its ASCII fallback, or by '?' if even that fails. Since unmapped chars fall back
     * to a space, most end up as spaces, and each half of a surrogate pair is tested on its own.
     */
    private fun sanitizeText(font: PDFont, raw: String): String {
        val normalized = raw.replace('\t', ' ').replace("\r", "")
        return buildString(normalized.length) {
            normalized.forEach { ch ->
                if (ch == '\n') {
                    append(ch)
                    return@forEach
                }
                val single = ch.toString()
                val canEncode = runCatching { font.encode(single); true }.getOrDefault(false)
                if (canEncode) {
                    append(ch)
                } else {
                    val fallbackCh = fallbackAsciiChar(ch)
                    val fallbackFits = runCatching { font.encode(fallbackCh); true }.getOrDefault(false)
                    if (fallbackFits) append(fallbackCh) else append('?')
                }
            }
        }
    }

    /**
     * Maps a few Central European and Turkish letters to their base Latin letter and typographic
     * quotes and dashes to ASCII; any other char becomes a space.
     */
    private fun fallbackAsciiChar(char: Char): String = when {
        char == '\u010C' -> "C" // Č
        char == '\u0106' -> "C" // Ć
        char == '\u0107' -> "c" // ć
        char == '\u010D' -> "c" // č
        char == '\u0161' -> "s" // š
        char == '\u0160' -> "S" // Š
        char == '\u017E' -> "z" // ž
        char == '\u017D' -> "Z" // Ž
        char == '\u0131' -> "i" // ı
        char == '\u0130' -> "I" // İ
        char == '\u015F' -> "s" // ş
        char == '\u015E' -> "S" // Ş
        char == '\u011F' -> "g" // ğ
        char == '\u011E' -> "G" // Ğ
        char == '\u0111' -> "d" // đ
        char == '\u0110' -> "D" // Đ
        char == '\u0142' -> "l" // ł
        char == '\u0141' -> "L" // Ł
        char == '\u201C' || char == '\u201D' || char == '\u201E' -> "\""
        char == '\u2018' || char == '\u2019' -> "'"
        char == '\u2013' || char == '\u2014' -> "-"
        else -> " "
    }

    /**
     * PDFBox reports widths in thousandths of an em: 5000 units at 10 pt is 50 pt. If measuring
     * throws, each char is estimated at half the font size.
     */
    private fun measureWidth(
        font: PDFont,
        text: String,
        fontSize: Float
    ): Float = runCatching { font.getStringWidth(text) / 1000f * fontSize }.getOrElse { text.length * fontSize * 0.5f }

    /**
     * Single-line text at a left x: newlines become spaces, and the size shrinks 0.5 pt at a time
     * down to minFontSize, then the text is truncated with an ellipsis. A 120 pt run at 9.5 pt
     * with a 100 pt limit is ≈ 101.1 pt at 8.0 and ≈ 94.7 pt at 7.5, so it is drawn at 7.5 pt.
     */
    private fun drawFittedText(
        cs: PDPageContentStream,
        font: PDFont,
        text: String,
        x: Float,
        baselineY: Float,
        maxWidth: Float,
        preferredFontSize: Float,
        minFontSize: Float = 6.5f
    ) {
        var fontSize = preferredFontSize
        val clean = sanitizeText(font, text).replace('\n', ' ').trim()
        if (clean.isEmpty()) return
        var width = measureWidth(font, clean, fontSize)
        while (width > maxWidth && fontSize > minFontSize) {
            fontSize -= 0.5f
            width = measureWidth(font, clean, fontSize)
        }
        val output = if (width <= maxWidth) clean else truncateToWidth(font, clean, fontSize, maxWidth)
        cs.beginText()
        cs.setFont(font, fontSize)
        cs.newLineAtOffset(x, baselineY)
        cs.showText(output)
        cs.endText()
    }

    /**
     * Same fitting as drawFittedText, but the width is measured again after truncation so the
     * text's right edge lands exactly on rightX.
     */
    private fun drawRightAlignedFittedText(
        cs: PDPageContentStream,
        font: PDFont,
        text: String,
        rightX: Float,
        baselineY: Float,
        maxWidth: Float,
        preferredFontSize: Float,
        minFontSize: Float = 6.5f
    ) {
        var fontSize = preferredFontSize
        var clean = sanitizeText(font, text).replace('\n', ' ').trim()
        if (clean.isEmpty()) return
        var width = measureWidth(font, clean, fontSize)
        while (width > maxWidth && fontSize > minFontSize) {
            fontSize -= 0.5f
            width = measureWidth(font, clean, fontSize)
        }
        if (width > maxWidth) clean = truncateToWidth(font, clean, fontSize, maxWidth)
        width = measureWidth(font, clean, fontSize)
        cs.beginText()
        cs.setFont(font, fontSize)
        cs.newLineAtOffset(rightX - width, baselineY)
        cs.showText(clean)
        cs.endText()
    }

    /**
     * Wraps text into the area, shrinking from the preferred size to no less than 8 pt. Any
     * remainder is returned for the continuation page. An area 60 pt high holds 4 lines at 9.5 pt
     * (12.35 pt spacing) and 5 at 8 pt (10.24 pt).
     */
    private fun drawWrappedMultilineTextWithOverflow(
        cs: PDPageContentStream,
        font: PDFont,
        text: String,
        area: RectPoints,
        preferredFontSize: Float = 9.5f
    ): List<String> {
        var fontSize = preferredFontSize
        val cleanText = sanitizeText(font, text).trim()
        if (cleanText.isEmpty()) return emptyList()
        var wrapped = wrapLines(font, cleanText, fontSize, area.width)
        var lineHeight = fontSize * 1.3f
        var maxLines = (area.height / lineHeight).toInt().coerceAtLeast(1)
        while (wrapped.size > maxLines && fontSize > 8f) {
            fontSize -= 0.5f
            // After the first shrink the spacing factor drops from 1.3 to 1.28, which packs lines
            // slightly tighter.
            lineHeight = fontSize * 1.28f
            maxLines = (area.height / lineHeight).toInt().coerceAtLeast(1)
            wrapped = wrapLines(font, cleanText, fontSize, area.width)
        }

        // Overflow detection: if still doesn't fit, split at maxLines
        val overflowLines: List<String>
        if (wrapped.size > maxLines) {
            val keepCount = (maxLines - 1).coerceAtLeast(1)
            // Overflow is rejoined with spaces and re-wrapped at 9.5 pt, the size used on
            // continuation pages, so its line breaks do not depend on the shrunken page 1 size.
            overflowLines = wrapLines(font, wrapped.drop(keepCount).joinToString(" "), 9.5f, area.width)
            wrapped = wrapped.take(keepCount) + CONTINUATION_NOTICE
        } else {
            overflowLines = emptyList()
        }

        // The first baseline sits one font size below the area top, so the glyphs start roughly at
        // the top edge.
        val firstBaselineY = area.top - fontSize
        cs.beginText()
        cs.setFont(font, fontSize)
        cs.newLineAtOffset(area.left, firstBaselineY)
        wrapped.forEachIndexed { index, line ->
            if (index > 0) cs.newLineAtOffset(0f, -lineHeight)
            cs.showText(line)
        }
        cs.endText()

        return overflowLines
    }

    /**
     * Greedy word wrap per paragraph split on '\n'. An empty paragraph yields an empty line. Words
     * are joined while the measured width fits, and a single word wider than maxWidth is broken
     * char by char.
     */
    internal fun wrapLines(
        font: PDFont,
        text: String,
        fontSize: Float,
        maxWidth: Float
    ): List<String> {
        val output = mutableListOf<String>()
        text.split('\n').forEach { paragraph ->
            val clean = paragraph.trim()
            if (clean.isEmpty()) {
                output += ""
                return@forEach
            }
            var out = ""
            clean.split(Regex("\\s+")).forEach { word ->
                var candidate = if (out.isEmpty()) word else "$out $word"
                if (measureWidth(font, candidate, fontSize) <= maxWidth) {
                    out = candidate
                } else {
                    if (out.isNotEmpty()) output += out
                    // When only 4 chars fit, "abcdefghij" emits "abcd" and "efgh", and "ij"
                    // becomes the current line, so following words can join it.
                    if (measureWidth(font, word, fontSize) > maxWidth) {
                        candidate = ""
                        word.forEach { ch ->
                            val next = candidate + ch
                            if (measureWidth(font, next, fontSize) <= maxWidth) candidate = next
                            else {
                                if (candidate.isNotEmpty()) output += candidate
                                candidate = ch.toString()
                            }
                        }
                        out = candidate
                    } else out = word
                }
            }
            if (out.isNotEmpty()) output += out
        }
        return output
    }

    /**
     * Tries prefixes from longest to shortest and returns the first that fits with "..." appended.
     * If even one char plus the ellipsis is too wide, the first char alone is returned, which may
     * exceed maxWidth; empty text returns "".
     */
    private fun truncateToWidth(
        font: PDFont,
        text: String,
        fontSize: Float,
        maxWidth: Float
    ): String {
        val ellipsis = "..."
        val ellipsisWidth = measureWidth(font, ellipsis, fontSize)
        var end = text.length
        while (end > 0) {
            val candidate = text.substring(0, end)
            if (measureWidth(font, candidate, fontSize) + ellipsisWidth <= maxWidth) return candidate + ellipsis
            end--
        }
        return text.take(1)
    }

    companion object {
        @Volatile
        private var initialized = false
        /**
         * Replaces the last kept line on page 1 when the performed-work text overflows.
         */
        private const val CONTINUATION_NOTICE = "... (Fortsetzung siehe Beiblatt)"

        /**
         * Tried in list order by loadBestFont; these are absolute paths in the Android system font
         * directory, and any missing entry is skipped.
         */
        private val ANDROID_REGULAR_FONT_CANDIDATES = listOf(
            "/system/fonts/Roboto-Regular.ttf",
            "/system/fonts/DroidSans.ttf",
            "/system/fonts/NotoSans-Regular.ttf"
        )
        private val ANDROID_BOLD_FONT_CANDIDATES = listOf(
            "/system/fonts/Roboto-Bold.ttf",
            "/system/fonts/DroidSans-Bold.ttf",
            "/system/fonts/NotoSans-Bold.ttf"
        )

        /**
         * Uses the application context, so the loader does not hold on to an Activity passed in.
         */
        fun ensureInitialized(context: Context) {
            if (!initialized) {
                synchronized(this) {
                    if (!initialized) {
                        PDFBoxResourceLoader.init(context.applicationContext)
                        initialized = true
                    }
                }
            }
        }
    }
}
