package com.nordarex.tsdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Currency
import java.util.Locale

/** Amounts are formatted in the currency asked for, with or without a separator of the caller's. */
class CurrencyFormatter2Test {
    private val euro = Currency.getInstance("EUR")

    @Test
    fun formatsInTheGivenCurrency() {
        assertEquals("€1,234.50", CurrencyFormatter2(euro, Locale.US, 2, null, null).format(1234.5))
    }

    @Test
    fun customDecimalSeparatorKeepsTheCurrency() {
        assertEquals("€12,50", CurrencyFormatter2(euro, Locale.US, 2, null, ",").format(12.5))
    }
}
