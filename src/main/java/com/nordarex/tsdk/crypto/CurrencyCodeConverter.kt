/*
 * Maps between Iso4217Currency and StampedValue through a single entry point, call, which takes an
 * argument array and three integer keys and computes a mixed arithmetic and bitwise value from
 * them to pick the direction. The public wrappers put the value in a one-element array, pass a
 * fixed key pair plus the current time truncated to Int, and cast the result back to the type they
 * expect.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.Iso4217Currency

object CurrencyCodeConverter {

    /**
     * Converts between Iso4217Currency and StampedValue, in the direction chosen by the given keys.
     */
    @JvmStatic
    fun call(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i.inv()
        val i4 = i2.inv()
        // Only a computed value of exactly 1 runs encodeCurrency; every other value runs
        // decodeCurrency, so a wrong key pair silently takes the decoding path.
        return if (i * -665 + i1 * 334 + i3 * -333 + ((i3 or i4).inv() or (i1 or i2).inv()) * 333 +
            ((i3 or i2).inv() or (i1 or i4).inv()) * 333 != 1
        ) decodeCurrency(os) else encodeCurrency(os)
    }

    private fun encodeCurrency(os: Array<Any?>): Any {
        val currency = os[0] as Iso4217Currency
        return StampedValue(currency.numericCode)
    }

    private fun decodeCurrency(os: Array<Any?>): Any {
        val stamped = os[0] as StampedValue
        // The cast throws ClassCastException unless StampedValue.dispatch returns an Int for these
        // keys.
        val code = StampedValue.dispatch(
            arrayOf<Any?>(stamped), 22677840, -22677840, System.identityHashCode(stamped)
        ) as Int
        return Iso4217Currency(code)
    }

    @JvmStatic
    fun fromStamped(stamped: StampedValue): Iso4217Currency = call(
        arrayOf<Any?>(stamped), -890610678, 890610678, System.currentTimeMillis().toInt()
    ) as Iso4217Currency

    @JvmStatic
    fun toStamped(currency: Iso4217Currency): StampedValue = call(
        arrayOf<Any?>(currency), -73840045, 73840046, System.currentTimeMillis().toInt()
    ) as StampedValue
}
