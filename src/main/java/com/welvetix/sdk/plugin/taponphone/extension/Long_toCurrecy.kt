/*
 * Formats a Long amount in hundredths as currency text, Brazilian Portuguese by default.
 */
package com.welvetix.sdk.plugin.taponphone.extension

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

fun Long.toCurrency(
    locale: Locale = Locale("pt", "BR")
): String {
    val currencyFormat = NumberFormat.getCurrencyInstance(locale)

    // Shifts two decimal places, so 123456 becomes 1234.56 before formatting.
    val bigDecimal = BigDecimal(this).movePointLeft(2)
    return currencyFormat.format(bigDecimal).replace('\u00A0', ' ')
}
