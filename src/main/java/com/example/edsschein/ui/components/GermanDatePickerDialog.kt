/*
 * Converts between "dd.MM.yyyy" text and UTC epoch milliseconds and shows a Material 3 date picker
 * seeded from that text. The dialog preselects the parsed leading date, or today taken as a UTC
 * midnight. On confirm it formats the picked day back, optionally keeping trailing text such as a
 * time, then reports it and closes.
 */
package com.example.edsschein.ui.components

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val GERMAN_DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy")
/**
 * Anchored at the start, with '.', '-' or '/' accepted as separators, even mixed as in
 * "01-02/2024".
 */
private val DATE_PREFIX_REGEX = Regex("""^\d{2}[.\-/]\d{2}[.\-/]\d{4}""")

fun parseGermanDateToUtcMillis(currentText: String): Long? {
    // Only the leading date counts, so "05.03.2024 14:30" gives 5 March 2024 00:00 UTC; text not
    // starting with a date gives null.
    val datePart = DATE_PREFIX_REGEX.find(currentText.trim())?.value ?: return null
    return runCatching {
        LocalDate.parse(datePart.replace('-', '.').replace('/', '.'), GERMAN_DATE_FORMATTER)
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
    }.getOrNull()
}

// With preserveTimeSuffix, text following the date (or a bare time) in the existing text is kept after the new date.
fun mergePickedDateWithExisting(selectedUtcMillis: Long, existingText: String, preserveTimeSuffix: Boolean): String {
    val newDate = Instant.ofEpochMilli(selectedUtcMillis)
        .atZone(ZoneOffset.UTC)
        .toLocalDate()
        .format(GERMAN_DATE_FORMATTER)

    return if (preserveTimeSuffix) {
        val rest = existingText.trim()
        // Since the regex is anchored, this strips only a leading date: "05.03.2024 14:30" leaves
        // "14:30", giving "<newDate> 14:30".
        val afterDate = DATE_PREFIX_REGEX.replaceFirst(rest, "").trim()
        when {
            afterDate.isNotEmpty() && DATE_PREFIX_REGEX.containsMatchIn(rest) -> "$newDate $afterDate"
            // A bare time such as "9:15", with no date before it, is kept whole after the new
            // date.
            Regex("""^\d{1,2}:\d{2}.*""").matches(rest) -> "$newDate $rest"
            else -> newDate
        }
    } else {
        newDate
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GermanDatePickerDialog(
    initialText: String,
    preserveTimeSuffix: Boolean,
    onDateSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val state = rememberDatePickerState(
        initialSelectedDateMillis = parseGermanDateToUtcMillis(initialText)
            ?: LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { millis ->
                        onDateSelected(mergePickedDateWithExisting(millis, initialText, preserveTimeSuffix))
                    }
                    onDismiss()
                },
                content = GermanDatePickerDialogPieces.confirmButtonLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = GermanDatePickerDialogPieces.dismissButtonLabel)
        }
    ) { DatePicker(state = state) }
}
