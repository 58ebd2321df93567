package com.nordarex.tsdk.crypto

/**
 * handle and source both go through dispatch. Which path runs depends only on the key pair, not
 * on the identity hash passed as seed.
 */
internal class AmountOther(private val valueSource: ValueSource) : TintMode {

    private val dataFormat: TintSource = TintSource.DEFAULT

    override val handle: TintHandle get() {
        return dispatch(arrayOf<Any?>(this), 700854563, -700854562, System.identityHashCode(this)) as TintHandle
    }

    override val source: TintSource get() {
        return dispatch(arrayOf<Any?>(this), -556486933, 556486933, System.identityHashCode(this)) as TintSource
    }

    companion object {
        // Parity state: evenState stays even and oddState odd, so the trap branches are never taken.
        private var evenState: Int = 0

        private var oddState: Int = 1

        // Routes to the implementation selected by the key pair.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any? {
            val notSeed = seed.inv()
            val notKey = key.inv()
            // The expression reduces bit by bit to key + salt for any seed. handle passes a pair
            // summing to 1 and reaches createValue; source passes a pair summing to 0 and
            // reaches readFormat.
            return if (key * 522 + salt * -520 + ((notSeed or salt).inv() or key) * -1042 + (salt or seed) * 521 +
                ((key or notSeed or salt).inv() or ((seed or notKey).inv() or (salt.inv() or notKey).inv())) * 521 != 1
            ) {
                readFormat(args)
            } else {
                createValue(args)
            }
        }

        private fun readFormat(args: Array<Any?>): Any? {
            val other = args[0] as AmountOther
            val state = evenState
            // sum is state + 14 and next is sum - 1. From evenState 0, next is 13, oddState
            // becomes 13 and marker is 7. An even next would throw ArithmeticException from the
            // division instead.
            val sum = (state xor 0xe) + ((state and 0xe) shl 1)
            val next = ((sum or -1) shl 1) - sum.inv()
            oddState = next % 128
            val marker = if (next % 2 == 0) 49 else 7
            val format = other.dataFormat
            if (marker == 49) {
                try {
                    val crash = 32 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }
            return format
        }

        private fun createValue(args: Array<Any?>): Any? {
            val other = args[0] as AmountOther
            val state = evenState
            // sum is evenState + 97. From 0 it is 97, which is odd, so a value is built. An even
            // sum falls through to the NullPointerException at the end.
            val sum = (state and 0x61) + (state or 0x61)
            oddState = sum % 128
            if ((if (sum % 2 == 0) 0 else 1) != 0) {
                if ((if (other.valueSource.hasValue()) 4 else 20) != 20) {
                    // next is oddState + 71. With oddState 97, next is 168 and evenState becomes
                    // 40; 168 is even, so the branch without the division runs.
                    val next = oddState + 73 - 1 - 1
                    evenState = next % 128
                    val value: TintHandle
                    if ((if (next % 2 != 0) 0 else 1) != 0) {
                        value = CallDispatcher.dispatch(arrayOf<Any?>(other), -1504399827, 1504399829, System.currentTimeMillis().toInt()) as TintHandle
                    } else {
                        value = CallDispatcher.dispatch(arrayOf<Any?>(other), -1504399827, 1504399829, System.currentTimeMillis().toInt()) as TintHandle
                        try {
                            val crash = 25 / 0
                        } catch (e: Throwable) {
                            throw e
                        }
                    }
                    return value
                }
                // When the source has no value, a different key pair is passed to the factory.
                val value = CallDispatcher.dispatch(arrayOf<Any?>(other), 1434510462, -1434510462, System.currentTimeMillis().toInt()) as TintHandle
                val odd = oddState
                val doubledOr = ((odd xor 0x43) or (odd and 0x43)) shl 1
                val negXor = -((odd.inv() and 0x43) or (odd and 0x43.inv()))
                // next reduces to oddState + 67. From 97 it gives 164, leaving evenState at 36.
                val next = (doubledOr xor negXor) + ((negXor and doubledOr) shl 1)
                evenState = next % 128
                val parity = next % 2
                return value
            }
            other.valueSource.hasValue()
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }
}
