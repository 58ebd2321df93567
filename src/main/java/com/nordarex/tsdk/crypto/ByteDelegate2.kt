/*
 * Backs a Byte property with one slot of a decoder's byte array. getValue and setValue pack their
 * arguments into an array and call dispatch with fixed keys. An arithmetic test on those keys
 * sends reads to an inline array lookup and sends everything else to store, which writes the
 * value. Both paths get the array from BufferAccess.dispatch and index it with the delegate's
 * fixed index, so an index outside that array throws ArrayIndexOutOfBoundsException. counterA and
 * counterB are shared companion state, rewritten on every call.
 */
package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

// Property delegate for one byte of the decoder's buffer.
class ByteDelegate2(private val index: Int) {

    /**
     * The array holds delegate, decoder and property, in that order. The result is cast to Byte,
     * so these keys must reach the read branch rather than store, which returns null.
     */
    operator fun getValue(thisRef: BaseDecoder, property: KProperty<*>): Byte {
        return dispatch(arrayOf<Any?>(this, thisRef, property), 984507041, -984507040, System.identityHashCode(this)) as Byte
    }

    /**
     * The new value sits at os[3], a slot that only store reads.
     */
    operator fun setValue(thisRef: BaseDecoder, property: KProperty<*>, value: Byte) {
        dispatch(arrayOf<Any?>(this, thisRef, property, value), 345261862, -345261862, System.identityHashCode(this))
    }

    companion object {
        private var counterA: Int = 0
        private var counterB: Int = 1

        /**
         * A weighted sum of i, i1, i2 and their bitwise combinations is compared with 1. Equal
         * takes the inline read; any other result goes to store. Callers pass the identity hash as
         * i2.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val i3 = i.inv()
            val i4 = i1.inv()
            val i5 = i2.inv()
            val o: Any?
            if (i * -183 + i1 * 185 + (i1 or i3) * -368 + (i or i4 or i5) * 184 +
                ((i or i1).inv() or ((i5 or i).inv() or (i3 or i4).inv())) * 184 != 1
            ) {
                o = store(os)
            } else {
                val delegate = os[0] as ByteDelegate2
                val decoder = os[1] as BaseDecoder
                val property = os[2] as KProperty<*>
                val c = counterA
                // With counterA at 0: (0 and 42) + (0 or 42) - 1 = 41, so counterB becomes 41.
                val i6 = (c and 0x2a) + (c or 0x2a) - 1
                counterB = i6 % 128
                val i7 = i6 % 2
                // Looks up the byte in the array that BufferAccess returns for this decoder.
                val b = (BufferAccess.dispatch(
                    arrayOf<Any?>(decoder), 1443891950, -1443891950,
                    System.identityHashCode(decoder)
                ) as ByteArray)[delegate.index]
                val c1 = counterA
                // With counterA at 0, i8 = 68 - 34 = 34, and then i9 = -2 - (-35) = 33, so
                // counterB becomes 33.
                val i8 = ((c1 or 0x22) shl 1) - (c1 xor 0x22)
                val i9 = ((i8 or -1) shl 1) - i8.inv()
                counterB = i9 % 128
                val i10 = i9 % 2
                o = b
            }
            return o
        }

        /**
         * Reads os[0], os[1] and os[3], so it needs the four-element array that setValue builds.
         * It writes into the decoder's array in place and returns null.
         */
        private fun store(os: Array<Any?>): Any? {
            val delegate = os[0] as ByteDelegate2
            val decoder = os[1] as BaseDecoder
            val property = os[2] as KProperty<*>
            val value = os[3] as Byte
            val c = counterA
            val i = c and 0x31
            val i1 = (((c xor 0x31) or i) shl 1) - ((c or 0x31) and i.inv())
            counterB = i1 % 128
            val i2 = i1 % 2
            (BufferAccess.dispatch(arrayOf<Any?>(decoder), 1443891950, -1443891950, System.identityHashCode(decoder)) as ByteArray)[delegate.index] = value
            val c1 = counterA
            val i3 = c1 and 0x6b
            val i4 = i3 - (-(-((c1 xor 0x6b) or i3))).inv() - 1
            counterB = i4 % 128
            if ((if (i4 % 2 == 0) 67 else 21) != 21) {
                val i5 = 85 / 0
                return null
            }
            return null
        }
    }
}
