/*
 * Formats the current local time as a fourteen-digit yyyyMMddHHmmss string, using the US locale
 * for the digits.
 */
package com.garnobex.lib.sdk.update.core.download

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun formatCurrentTime(): String =
    SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        .format(Date(System.currentTimeMillis()))
