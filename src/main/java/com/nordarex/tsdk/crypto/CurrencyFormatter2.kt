/*
 * Formats Double amounts as currency text for a locale, always with exactly `precision` fraction
 * digits and optionally custom grouping and decimal separators, using one formatter built at
 * construction.
 */
package com.nordarex.tsdk.crypto

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class CurrencyFormatter2 (
  private val currency: Currency,
  locale: Locale,
  precision:Int,
  groupSep: String?,
  decimalSep: String?
) {
  private val f = NumberFormat.getCurrencyInstance(locale).apply {
    setCurrency(this@CurrencyFormatter2.currency)
    minimumFractionDigits = precision
    maximumFractionDigits = precision

    // Custom separators apply only when the locale's formatter is a DecimalFormat; otherwise they
    // are ignored.
    if ((decimalSep != null || groupSep != null) && this is DecimalFormat) {
      decimalFormatSymbols = DecimalFormatSymbols(locale).apply {
        currency = this@CurrencyFormatter2.currency
        // Only the first character of each separator string is used, and an empty string throws.
        groupSep?.let { groupingSeparator = it.first() }
        decimalSep?.let {
          decimalSeparator = it.first()
          monetaryDecimalSeparator = it.first()
        }
      }
    }
  }

  fun format(value: Double): String = f.format(value)
}
