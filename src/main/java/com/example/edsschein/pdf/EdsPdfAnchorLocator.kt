/*
 * Reads the first page of a PDF with PDFBox text stripping and records one PdfLineInfo per emitted
 * text line: its glyph positions, its horizontal extent and a baseline converted to bottom-up page
 * coordinates. inspect passes those lines to extractAnchors, which finds German header phrases and
 * turns their glyphs into Y baselines and X column edges. It also passes them to
 * extractCustomerFromLeftBlock, which reads the upper-left address block. The stripper's plain
 * text goes to extractMetadata, which pulls order fields by regex. textLines is filled only as a
 * side effect of getText, so stripping must run before either extractor reads it.
 */
package com.example.edsschein.pdf

import com.example.edsschein.model.ImportedOrderMetadata
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import kotlin.math.abs

class EdsPdfAnchorLocator {

    fun inspect(document: PDDocument, sourceFileName: String): PdfInspectionResult {
        // An empty document skips stripping entirely and returns a page count of 0 with all
        // anchors left at their defaults.
        if (document.numberOfPages == 0) {
            return PdfInspectionResult(ImportedOrderMetadata(sourceFileName = sourceFileName, pageCount = 0), DetectedPdfAnchors())
        }

        // Every region below is a fraction of the first page's media box, offset by its lower-left
        // corner because that corner need not sit at 0,0.
        val firstPage = document.getPage(0)
        val mediaBox = firstPage.mediaBox
        val pageWidth = mediaBox.width
        val pageHeight = mediaBox.height
        val pageLeft = mediaBox.lowerLeftX
        val pageBottom = mediaBox.lowerLeftY

        val textLines = mutableListOf<PdfLineInfo>()
        // sortByPosition makes lines come out in visual order rather than content-stream order,
        // and the page range 1..1 limits both the raw text and textLines to the first page.
        val stripper = object : PDFTextStripper() {
            init {
                sortByPosition = true
                startPage = 1
                endPage = 1
            }

            override fun writeString(text: String?, textPositions: MutableList<TextPosition>?) {
                // Returning before super also keeps blank fragments out of the raw text that
                // getText returns.
                if (text.isNullOrBlank() || textPositions.isNullOrEmpty()) return
                // The text still goes to getText's result, which extractMetadata reads.
                super.writeString(text, textPositions)
                // Positions without visible text are dropped for minX, maxX and the averaged
                // baseline, so these come only from drawn glyphs; positions keeps the spaces, so
                // phrases like "Termin ab" and the address lines keep them too.
                val relevantPositions = textPositions.filter { it.unicode.isNullOrBlank().not() }
                if (relevantPositions.isEmpty()) return
                textLines += PdfLineInfo(
                    text = text.trim(),
                    minX = relevantPositions.minOf { it.xDirAdj },
                    maxX = relevantPositions.maxOf { it.xDirAdj + it.widthDirAdj },
                    // Text coordinates run top-down; convert to PDF page coordinates (bottom-up)
                    baselineY = pageBottom + (pageHeight - relevantPositions.map { it.yDirAdj }.average().toFloat()),
                    positions = textPositions.toList()
                )
            }
        }

        // getText drives the writeString callbacks that fill textLines. If it throws, the raw text
        // becomes empty, and textLines keeps only the lines collected before the failure.
        val rawText = runCatching { stripper.getText(document) }.getOrDefault("")
        val anchors = extractAnchors(
            lines = textLines,
            pageLeft = pageLeft,
            pageBottom = pageBottom,
            pageWidth = pageWidth,
            pageHeight = pageHeight
        )
        val metadata = extractMetadata(
            fullText = rawText,
            sourceFileName = sourceFileName,
            pageCount = document.numberOfPages,
            customerFromAddressBlock = extractCustomerFromLeftBlock(
                lines = textLines,
                pageLeft = pageLeft,
                pageBottom = pageBottom,
                pageWidth = pageWidth,
                pageHeight = pageHeight
            )
        )
        return PdfInspectionResult(metadata, anchors)
    }

    /**
     * Matches case-insensitively as a substring against the joined unicode of each line's
     * positions, not against line.text. Lines are checked in list order, and the first line
     * passing the predicate that contains the phrase wins. Returns the positions covering that
     * first match, or null when no line matches.
     */
    private fun findPhrasePositions(
        lines: List<PdfLineInfo>,
        phrase: String,
        predicate: (PdfLineInfo) -> Boolean = { true }
    ): List<TextPosition>? {
        val normalizedPhrase = phrase.lowercase()
        lines.forEach { line ->
            if (!predicate(line)) return@forEach
            val builder = StringBuilder()
            // positionIndexOf maps each character of the joined text to its position, since one
            // position may hold several characters (a ligature such as "ﬀ").
            val positionIndexOf = mutableListOf<Int>()
            for ((index, position) in line.positions.withIndex()) {
                builder.append(position.unicode.orEmpty().lowercase())
                // A position with empty unicode appends nothing and gets no entry. For positions
                // "o", "ff", "e" the joined text is "offe" and the map is [0, 1, 1, 2].
                while (positionIndexOf.size < builder.length) positionIndexOf += index
            }
            val text = builder.toString()
            val startIndex = text.indexOf(normalizedPhrase)
            if (startIndex >= 0) {
                // The position of the match's last character plus one gives an exclusive end.
                // Searching "ff" in "offe": start 1, end = map[2] + 1 = 2, so subList(1, 2)
                // returns the single ligature position.
                val endIndex = positionIndexOf[startIndex + normalizedPhrase.length - 1] + 1
                return line.positions.subList(positionIndexOf[startIndex], endIndex)
            }
        }
        return null
    }

    /**
     * Uses the same top-down to bottom-up conversion as the stripper. With pageBottom 0, height
     * 842 and an average yDirAdj of 100, the baseline is 742. Null or empty positions give null.
     */
    private fun baselineOf(pageBottom: Float, pageHeight: Float, positions: List<TextPosition>?): Float? {
        if (positions.isNullOrEmpty()) return null
        val baselineY = positions.map { it.yDirAdj }.average().toFloat()
        return pageBottom + (pageHeight - baselineY)
    }

    private fun minXOf(positions: List<TextPosition>?): Float? = positions?.minOfOrNull { it.xDirAdj }

    /**
     * The right edge adds the glyph width to x, unlike minXOf, which uses the bare left x.
     */
    private fun maxXOf(positions: List<TextPosition>?): Float? = positions?.maxOfOrNull { it.xDirAdj + it.widthDirAdj }

    private fun extractAnchors(
        lines: List<PdfLineInfo>,
        pageLeft: Float,
        pageBottom: Float,
        pageWidth: Float,
        pageHeight: Float
    ): DetectedPdfAnchors {
        // On an 842-high page the header band starts above y 463.1, and right-hand header lines
        // must start past 45% of the width.
        val leftHeaderCutoffY = pageBottom + pageHeight * 0.55f
        val rightHeaderCutoffX = pageLeft + pageWidth * 0.45f
        // Lines containing "Arbeitszeit" are excluded because the labor table header "Arbeitszeit
        // für Mitarbeiter" also contains the word.
        val mitarbeiter = findPhrasePositions(lines, "Mitarbeiter") {
            it.baselineY > leftHeaderCutoffY && it.minX > rightHeaderCutoffX && !it.text.contains("Arbeitszeit", ignoreCase = true)
        }
        val termin = findPhrasePositions(lines, "Termin ab") { it.baselineY > leftHeaderCutoffY }
        val besteller = findPhrasePositions(lines, "Besteller") { it.baselineY > pageBottom + pageHeight * 0.5f }
        val baustelleLine = lines.firstOrNull { it.text.contains("Baustelle", ignoreCase = true) }
        // Takes the rightmost right edge among lines with baselines between 65% and 86% of the
        // height that reach past 85% of the width. It is null if no line qualifies.
        val orderBlockValueX = lines
            .filter { it.baselineY > pageBottom + pageHeight * 0.65f && it.baselineY < pageBottom + pageHeight * 0.86f && it.maxX > pageLeft + pageWidth * 0.85f }
            .maxOfOrNull { it.maxX }
        // The Baustelle line is searched over the whole page with no region limit. Glyphs from
        // every line within 4 units of its baseline and right of 22% of the width are pooled, and
        // the leftmost x becomes bestellerValueX.
        val baustelleValueX = baustelleLine?.let { line ->
            lines.filter { abs(it.baselineY - line.baselineY) < 4f }
                .flatMap { it.positions }
                .filter { it.xDirAdj > pageLeft + pageWidth * 0.22f && it.unicode.isNullOrBlank().not() }
                .minOfOrNull { it.xDirAdj }
        }

        // Each phrase with an umlaut falls back to a spelling without it when the first search
        // finds nothing.
        val durchgefuehrt = findPhrasePositions(lines, "Durchgeführte Arbeiten") ?: findPhrasePositions(lines, "Durchgefuhrte Arbeiten")
        val komponenten = findPhrasePositions(lines, "gelieferte Komponenten") ?: findPhrasePositions(lines, "Komponenten/Zubehör")
        val componentHeaderY = baselineOf(pageBottom, pageHeight, komponenten)
        // Column headers are searched only on lines within 5 units of the component header
        // baseline, so every column X is null whenever that header is missing.
        val posHeaderX = componentHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "Pos") { abs(it.baselineY - baselineY) < 5f }
        }?.let { minXOf(it) }
        val bezeichnungHeaderX = minXOf(komponenten)
        val auftragHeaderX = componentHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "lt.Auftrag") { abs(it.baselineY - baselineY) < 5f }
                ?: findPhrasePositions(lines, "lt. Auftrag") { abs(it.baselineY - baselineY) < 5f }
        }?.let { minXOf(it) }
        // The price column takes the header's right edge rather than its left.
        val preisHeaderX = componentHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "Preis/EH") { abs(it.baselineY - baselineY) < 5f }
        }?.let { maxXOf(it) }
        val zusaetzlichHeaderX = componentHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "zusätzlich") { abs(it.baselineY - baselineY) < 5f }
        }?.let { minXOf(it) }

        val arbeitszeit = findPhrasePositions(lines, "Arbeitszeit für Mitarbeiter") ?: findPhrasePositions(lines, "Arbeitszeit fur Mitarbeiter")
        val arbeitszeitHeaderY = baselineOf(pageBottom, pageHeight, arbeitszeit)
        val datumHeaderX = arbeitszeitHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "Datum/Beginn") { abs(it.baselineY - baselineY) < 5f }
        }?.let { minXOf(it) }
        // AZ, Weg and FP also require the whole line to start past 65%, 75% and 82% of the width.
        // This rules out other lines on that row whose text contains these short strings.
        val azHeaderX = arbeitszeitHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "AZ") { abs(it.baselineY - baselineY) < 5f && it.minX > pageLeft + pageWidth * 0.65f }
        }?.let { minXOf(it) }
        val wegHeaderX = arbeitszeitHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "Weg") { abs(it.baselineY - baselineY) < 5f && it.minX > pageLeft + pageWidth * 0.75f }
        }?.let { minXOf(it) }
        val fpHeaderX = arbeitszeitHeaderY?.let { baselineY ->
            findPhrasePositions(lines, "FP") { abs(it.baselineY - baselineY) < 5f && it.minX > pageLeft + pageWidth * 0.82f }
        }?.let { minXOf(it) }

        val bestaetigung = findPhrasePositions(lines, "Bestätigung durch den Kunden") ?: findPhrasePositions(lines, "Bestatigung durch den Kunden")

        // Each anchor whose phrase was not found stays null.
        return DetectedPdfAnchors(
            mitarbeiterBaselineY = baselineOf(pageBottom, pageHeight, mitarbeiter),
            terminAbBaselineY = baselineOf(pageBottom, pageHeight, termin),
            bestellerBaselineY = baselineOf(pageBottom, pageHeight, besteller),
            headerRightEdgeX = orderBlockValueX,
            bestellerValueX = baustelleValueX,
            performedWorkHeaderY = baselineOf(pageBottom, pageHeight, durchgefuehrt),
            materialsHeaderY = componentHeaderY,
            materialsPosX = posHeaderX,
            materialsArticleX = bezeichnungHeaderX,
            materialsPerOrderX = auftragHeaderX,
            materialsPriceRightX = preisHeaderX,
            materialsAdditionalX = zusaetzlichHeaderX,
            laborHeaderY = arbeitszeitHeaderY,
            laborEmployeeX = minXOf(arbeitszeit),
            laborDateStartX = datumHeaderX,
            laborAzX = azHeaderX,
            laborWegX = wegHeaderX,
            laborFpX = fpHeaderX,
            signatureLabelY = baselineOf(pageBottom, pageHeight, bestaetigung),
            signatureLabelMinX = minXOf(bestaetigung),
            signatureLabelMaxX = maxXOf(bestaetigung)
        )
    }

    /**
     * Address lines must start left of 48% of the width and have baselines between 67.5% and 86.5%
     * of the height, with the Besteller, Baustelle and "E D S" lines removed. Glyphs right of 48%
     * are dropped from each line, which cuts off right-column text sharing the row. Lines are
     * ordered top to bottom, salutations are skipped, and the first two are joined with " · ". The
     * result is an empty string when nothing remains.
     */
    private fun extractCustomerFromLeftBlock(
        lines: List<PdfLineInfo>,
        pageLeft: Float,
        pageBottom: Float,
        pageWidth: Float,
        pageHeight: Float
    ): String {
        val leftBlockMaxX = pageLeft + pageWidth * 0.48f
        val yRangeTop = pageBottom + pageHeight * 0.865f
        val yRangeBottom = pageBottom + pageHeight * 0.675f
        val addressLines = lines
            .filter { it.minX < leftBlockMaxX && it.baselineY < yRangeTop && it.baselineY > yRangeBottom }
            .filter { it.text.startsWith("Besteller", true).not() }
            .filter { it.text.startsWith("Baustelle", true).not() }
            .filter { it.text.startsWith("E D S", true).not() }

        return addressLines.sortedByDescending { it.baselineY }
            .mapNotNull { line ->
                line.positions.filter { it.xDirAdj < leftBlockMaxX }
                    .joinToString(separator = "") { it.unicode.orEmpty() }
                    .trim()
                    .takeIf { it.isNotBlank() }
                    ?.takeIf {
                        // Only lines that are exactly one of these salutations are skipped; a line
                        // such as "An die Firma" is kept.
                        !it.equals("An die", ignoreCase = true) &&
                            !it.equals("An", ignoreCase = true) &&
                            !it.equals("An Herrn", ignoreCase = true) &&
                            !it.equals("An Frau", ignoreCase = true)
                    }
            }
            .take(2)
            .joinToString(" · ")
    }

    /**
     * The default empty customer makes the method fall back to searching the plain text for the
     * customer.
     */
    internal fun extractMetadata(
        fullText: String,
        sourceFileName: String,
        pageCount: Int,
        customerFromAddressBlock: String = ""
    ): ImportedOrderMetadata {
        val lines = fullText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // Returns the trimmed first capture group of the first line where the regex matches with a
        // non-empty group, or an empty string if no line does.
        fun valueAfter(regex: Regex): String = lines.firstNotNullOfOrNull { line ->
            regex.find(line)?.groupValues?.getOrNull(1)?.trim().orEmpty().takeIf { it.isNotEmpty() }
        } ?: ""

        // "Arbeitsauftrag Nr. 12345" yields "12345"; the number and customer-number patterns keep
        // only the first whitespace-free token after the label.
        val workOrderNumber = valueAfter(Regex("Arbeitsauftrag\\s*Nr\\.?\\s*[:\\-]?\\s*(\\S+)", RegexOption.IGNORE_CASE))
        val customerNumber = valueAfter(Regex("Kundennummer\\s*[:\\-]?\\s*(\\S+)", RegexOption.IGNORE_CASE))
        // The site and info patterns take the rest of the line after the label.
        val site = valueAfter(Regex("Baustelle\\s*[:\\-]?\\s*(.+)", RegexOption.IGNORE_CASE))
        val note = valueAfter(Regex("Information\\s*[:\\-]?\\s*(.+)", RegexOption.IGNORE_CASE))
        val customer = customerFromAddressBlock.ifBlank { extractCustomerFromPlainText(lines) }

        return ImportedOrderMetadata(
            sourceFileName = sourceFileName,
            orderNumber = workOrderNumber,
            customerNumber = customerNumber,
            customerName = customer,
            siteAddress = site,
            infoText = note,
            pageCount = pageCount
        )
    }

    /**
     * Starts after the first line that is exactly "An die", "An Herrn" or "An Frau" and collects
     * up to two following lines. Collection stops early at a line starting with a known label.
     * Returns an empty string when no salutation line exists.
     */
    private fun extractCustomerFromPlainText(textLines: List<String>): String {
        val startIndex = textLines.indexOfFirst {
            it.equals("An die", true) || it.equals("An Herrn", true) || it.equals("An Frau", true)
        }
        if (startIndex < 0) return ""
        val candidateLines = mutableListOf<String>()
        for (index in startIndex + 1 until textLines.size) {
            val candidate = textLines[index]
            if (candidate.startsWith("Kundennummer", true) ||
                candidate.startsWith("Mitarbeiter", true) ||
                candidate.startsWith("Auftrag", true) ||
                candidate.startsWith("Arbeitsauftrag", true) ||
                candidate.startsWith("Besteller", true) ||
                candidate.startsWith("Baustelle", true)
            ) {
                break
            }
            candidateLines += candidate
            // The cap of two lines mirrors the two-line limit in extractCustomerFromLeftBlock, so
            // both sources give a customer string of the same shape.
            if (candidateLines.size >= 2) break
        }
        return candidateLines.joinToString(" · ")
    }
}
