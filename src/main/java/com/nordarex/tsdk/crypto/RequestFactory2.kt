/*
 * Returns a new triple like the given one, with its third value raised by 10000.
 */
package com.nordarex.tsdk.crypto

object RequestFactory2 {

    @JvmStatic
    fun create(currency: IntTriple3): IntTriple3 {
        return IntTriple3(
            currency.first,
            currency.second,
            currency.third + 10000,
        )
    }
}
