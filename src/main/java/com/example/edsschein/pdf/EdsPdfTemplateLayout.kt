/*
 * Converts template fractions and optionally detected anchor positions into absolute PDF point
 * coordinates for the fields on page one of the EDS form. resolve maps each fraction through the
 * page origin and size, and lets any non-null detected anchor replace the matching template value.
 * It then derives column widths, per-row baselines and signature geometry from those positions. Y
 * fractions are measured from the page top and flipped into bottom-up PDF space, and the object
 * holds no state between calls.
 */
package com.example.edsschein.pdf

import com.example.edsschein.model.WorkOrderFormState

object EdsPdfTemplateLayout {
    // Werte sind als Anteil der Seitenbreite/-hoehe hinterlegt (y-Werte von oben gemessen).

    // Kopfzeilen rechts: Mitarbeiter und "Termin ab".
    private const val MITARBEITER_Y_TOP = 0.201f
    private const val TERMIN_AB_Y_TOP = 0.249f

    // Bestellerzeile im Kopfblock; x ist der Beginn des Werts.
    private const val BESTELLER_Y_TOP = 0.337f
    private const val BESTELLER_VALUE_X = 0.261f

    private const val LEFT_MARGIN_X = 0.095f
    private const val RIGHT_MARGIN_X = 0.951f

    private const val WORK_HEADER_Y_TOP = 0.386f
    private const val MATERIALS_HEADER_Y_TOP = 0.487f
    private const val LABOR_HEADER_Y_TOP = 0.648f
    private const val SIGNATURE_LABEL_Y_TOP = 0.811f

    private const val MAT_POS_X = 0.095f
    private const val MAT_ARTICLE_X = 0.144f
    private const val MAT_PER_ORDER_X = 0.534f
    private const val MAT_PRICE_RIGHT_X = 0.812f
    private const val MAT_ADDITIONAL_X = 0.827f
    /**
     * The first material baseline sits 0.0265 page heights below the materials header, and each
     * further row is another 0.0235 page heights lower.
     */
    private const val MATERIAL_FIRST_ROW_OFFSET_FRAC = 0.0265f
    private const val MATERIAL_ROW_STEP_FRAC = 0.0235f

    // Labor columns: Mitarbeiter, Datum, Az, WEG, FP
    private const val LAB_EMPLOYEE_X = 0.144f
    private const val LAB_DATE_X = 0.572f
    private const val LAB_AZ_X = 0.749f
    private const val LAB_WEG_X = 0.822f
    private const val LAB_FP_X = 0.890f
    private const val LABOR_FIRST_ROW_OFFSET_FRAC = 0.0255f
    private const val LABOR_ROW_STEP_FRAC = 0.0235f

    // Signaturlinie (Vorlagenwerte, falls keine Label-Grenzen erkannt wurden).
    private const val SIG_LINE_LEFT_X = 0.692f
    private const val SIG_LINE_RIGHT_X = 0.952f

    /**
     * Each anchor field that is null falls back to its template fraction, so calling with default
     * anchors yields pure template geometry scaled to the given page box.
     */
    fun resolve(
        pageLeft: Float,
        pageBottom: Float,
        pageWidth: Float,
        pageHeight: Float,
        anchors: DetectedPdfAnchors = DetectedPdfAnchors(),
    ): EdsLayoutCoordinates {
        // With pageLeft 0 and pageWidth 595, xAt(0.951) is about 565.8. With pageBottom 0 and
        // pageHeight 842, yFromTop(0.201) is 842 × 0.799 ≈ 672.8.
        fun xAt(fraction: Float) = pageLeft + (fraction * pageWidth)
        fun yFromTop(fraction: Float) = pageBottom + (pageHeight * (1f - fraction))

        // Rechter Rand der Kopfzeilen — vorzugsweise aus den erkannten Ankern,
        // sonst der feste Vorlagenanteil.
        val headerRight = anchors.headerRightEdgeX ?: xAt(RIGHT_MARGIN_X)

        // Erkannte Grundlinien haben Vorrang vor den Vorlagenwerten.
        val mitarbeiterBaselineY = anchors.mitarbeiterBaselineY
            ?: yFromTop(MITARBEITER_Y_TOP)
        val terminAbBaselineY = anchors.terminAbBaselineY
            ?: yFromTop(TERMIN_AB_Y_TOP)
        val bestellerBaselineY = anchors.bestellerBaselineY
            ?: yFromTop(BESTELLER_Y_TOP)

        val bestellerLeftX = anchors.bestellerValueX ?: xAt(BESTELLER_VALUE_X)
        // The width is measured to the template right margin, even when headerRight comes from an
        // anchor. It is raised to at least 150 pt in the returned layout.
        val bestellerMaxWidth = xAt(RIGHT_MARGIN_X) - bestellerLeftX

        val performedWorkTop = anchors.performedWorkHeaderY
            ?: yFromTop(WORK_HEADER_Y_TOP)
        val materialsHeader = anchors.materialsHeaderY
            ?: yFromTop(MATERIALS_HEADER_Y_TOP)
        val laborHeader = anchors.laborHeaderY
            ?: yFromTop(LABOR_HEADER_Y_TOP)
        val signatureLabelY = anchors.signatureLabelY
            ?: yFromTop(SIGNATURE_LABEL_Y_TOP)

        // The work area's top edge lies 0.014 page heights below the work header, about 11.8 pt on
        // an 842 pt page.
        val performedWorkBottom = performedWorkTop - (0.014f * pageHeight)
        // The coercion keeps bottom at least 24 pt lower in y than top, whatever the detected
        // header positions are.
        val performedWorkArea = RectPoints(
            left = xAt(LEFT_MARGIN_X),
            top = performedWorkBottom,
            right = xAt(RIGHT_MARGIN_X),
            // Unterkante auf hoechstens Oberkante - 24 pt begrenzen.
            bottom = (materialsHeader + (0.020f * pageHeight)).coerceAtMost(performedWorkBottom - 24f),
        )

        val matPosX = anchors.materialsPosX ?: xAt(MAT_POS_X)
        val matArticleX = anchors.materialsArticleX ?: xAt(MAT_ARTICLE_X)
        val matPerOrderX = anchors.materialsPerOrderX ?: xAt(MAT_PER_ORDER_X)
        val matPriceRightX = anchors.materialsPriceRightX ?: xAt(MAT_PRICE_RIGHT_X)
        val matAdditionalX = anchors.materialsAdditionalX ?: xAt(MAT_ADDITIONAL_X)
        // Row index 2 on an 842 pt page lies (0.0265 + 2 × 0.0235) × 842 ≈ 61.9 pt below the
        // header. A row count of zero gives an empty list.
        val materialRows = (0 until WorkOrderFormState.PAGE_1_MATERIAL_ROWS).map { index ->
            materialsHeader - ((MATERIAL_FIRST_ROW_OFFSET_FRAC + (index * MATERIAL_ROW_STEP_FRAC)) * pageHeight)
        }
        // Widths are the gap to the next column minus a padding, with a floor. The floor keeps a
        // usable width when detected columns sit too close or out of order. Per-order and price
        // widths are fixed fractions of the page width instead.
        val materials = MaterialColumnLayout(
            posX = matPosX,
            posMaxWidth = (matArticleX - matPosX - 4f).coerceAtLeast(18f),
            articleX = matArticleX,
            articleMaxWidth = (matPerOrderX - matArticleX - 8f).coerceAtLeast(120f),
            perOrderX = matPerOrderX,
            perOrderMaxWidth = pageWidth * 0.125f,
            priceRightX = matPriceRightX,
            priceMaxWidth = pageWidth * 0.13f,
            additionalX = matAdditionalX,
            additionalMaxWidth = (xAt(RIGHT_MARGIN_X) - matAdditionalX).coerceAtLeast(50f),
            rowBaselineYs = materialRows,
        )

        val labEmpX = anchors.laborEmployeeX ?: xAt(LAB_EMPLOYEE_X)
        val labDateX = anchors.laborDateStartX ?: xAt(LAB_DATE_X)
        val labAzX = anchors.laborAzX ?: xAt(LAB_AZ_X)
        val labWegX = anchors.laborWegX ?: xAt(LAB_WEG_X)
        val labFpX = anchors.laborFpX ?: xAt(LAB_FP_X)
        // Labor rows use the same spacing scheme, except that the first row sits 0.0255 page
        // heights below the labor header.
        val laborRows = (0 until WorkOrderFormState.PAGE_1_LABOR_ROWS).map { index ->
            laborHeader - ((LABOR_FIRST_ROW_OFFSET_FRAC + (index * LABOR_ROW_STEP_FRAC)) * pageHeight)
        }
        // Each labor column may extend up to 8 or 6 pt short of the next column's start, with
        // floors between 30 and 140 pt. The FP column runs to the template right margin.
        val labor = LaborColumnLayout(
            employeeX = labEmpX,
            employeeMaxWidth = (labDateX - labEmpX - 8f).coerceAtLeast(140f),
            dateStartX = labDateX,
            dateStartMaxWidth = (labAzX - labDateX - 8f).coerceAtLeast(65f),
            azX = labAzX,
            azMaxWidth = (labWegX - labAzX - 6f).coerceAtLeast(30f),
            wegX = labWegX,
            wegMaxWidth = (labFpX - labWegX - 6f).coerceAtLeast(30f),
            fpX = labFpX,
            fpMaxWidth = (xAt(RIGHT_MARGIN_X) - labFpX).coerceAtLeast(30f),
            rowBaselineYs = laborRows,
        )

        // Signaturlinie aus den erkannten Label-Grenzen (8 pt Abstand, begrenzt auf 0.65 bzw. 0.96
        // der Seitenbreite), sonst aus den Vorlagenwerten.
        val signatureLineLeftX = anchors.signatureLabelMinX?.let { labelLeft ->
            (labelLeft - 8f).coerceAtLeast(xAt(0.65f))
        } ?: xAt(SIG_LINE_LEFT_X)
        // The line ends 8 pt past the label's right edge and never extends beyond 0.96 of the page
        // width. Without a detected edge, the template fraction is used.
        val signatureLineRightX = anchors.signatureLabelMaxX?.let { labelRight ->
            (labelRight + 8f).coerceAtMost(xAt(0.960f))
        } ?: xAt(SIG_LINE_RIGHT_X)

        // The date baseline is 0.0115 page heights above the signature label, about 9.7 pt on an
        // 842 pt page. The date text itself is drawn 2 pt right of the line start and 4 pt above
        // this baseline.
        val signatureDateY = signatureLabelY + (0.0115f * pageHeight)

        // The box starts 0.088 page widths right of the line start. Its top is 0.042 page
        // heights above the date baseline, and its bottom is 2 pt above it.
        val signatureBox = RectPoints(
            left = signatureLineLeftX + (0.088f * pageWidth),
            top = signatureDateY + (0.042f * pageHeight),
            right = signatureLineRightX,
            bottom = signatureDateY + 2f,
        )

        // Both header lines share headerRight as their right anchor and are limited to a quarter
        // of the page width.
        return EdsLayoutCoordinates(
            mitarbeiterRightX = headerRight,
            mitarbeiterBaselineY = mitarbeiterBaselineY,
            mitarbeiterMaxWidth = pageWidth * 0.25f,
            terminAbRightX = headerRight,
            terminAbBaselineY = terminAbBaselineY,
            terminAbMaxWidth = pageWidth * 0.25f,
            bestellerLeftX = bestellerLeftX,
            bestellerBaselineY = bestellerBaselineY,
            bestellerMaxWidth = bestellerMaxWidth.coerceAtLeast(150f),
            performedWorkArea = performedWorkArea,
            materials = materials,
            labor = labor,
            signatureDateLeftX = signatureLineLeftX + 2f,
            signatureDateBaselineY = signatureDateY + 4f,
            signatureBox = signatureBox,
        )
    }
}
