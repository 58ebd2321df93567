/*
 * Sorts ValueHolder objects: each side's value goes through BinaryValue.dispatch to a ByteArray,
 * ByteEncoding.encode turns that into a comparable value, and compareValues orders the two.
 * Nothing is cached, so every compare call redoes both conversions.
 */
package com.nordarex.tsdk.crypto

import kotlin.comparisons.compareValues

// Orders holders by the encoded text of their binary values.
class ByteStringComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        // An argument that is not a ValueHolder fails here with ClassCastException, before any
        // conversion runs.
        val valueA = (a as ValueHolder).value()
        val textA = ByteEncoding.encode(
            BinaryValue.dispatch(arrayOf(valueA), -977557005, 977557007, System.identityHashCode(valueA)) as ByteArray
        )
        val valueB = (b as ValueHolder).value()
        return compareValues(
            textA,
            ByteEncoding.encode(
                BinaryValue.dispatch(arrayOf(valueB), -977557005, 977557007, System.identityHashCode(valueB)) as ByteArray
            )
        )
    }
}
