/*
 * Holds one record's key, environment, label, payload and optional UUID, and returns each only
 * through one static dispatch routine. Every public method wraps the instance in an array, passes
 * two fixed ints plus the instance's identity hash, and casts what dispatch returns. Dispatch
 * folds those three ints into a selector and calls one private accessor. Each accessor rewrites
 * the two companion counters, which all instances share, so one call sets up the parity checks of
 * the next.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * Constructor values are kept as given and never reassigned; rawId may be null, and getId returns
 * that null unchanged.
 */
class RecordEntry(private val rawKey: ByteArray, private val rawEnvironment: Environment2, private val rawLabel: String, private val rawPayload: ByteArray, private val rawId: UUID?) :
    Marker6 {
    companion object {
        // Parity counters; the division-by-zero and throwing branches are never reached while they stay in step
        private var counterA = 0
        private var counterB = 1

        /**
         * The bit arithmetic is plain addition: counterA becomes counterB+55 mod 128, then
         * counterB becomes that value +41 mod 128. From the initial counterB of 1 this gives 56,
         * then 97.
         */
        private fun keyAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val current = counterB
            val common = current and 0x37
            val sum = ((current or 0x37) and common.inv()) + (common shl 1)
            val parity = sum % 128
            counterA = parity
            val key = instance.rawKey
            val masked = parity and 0x29
            val merged = (parity xor 0x29) or masked
            val next = (masked xor merged) + ((masked and merged) shl 1)
            counterB = next % 128
            if (next % 2 == 0) {
                val unused = 75 / 0
            }
            return key
        }

        /**
         * Sets counterA to counterB+87 mod 128 and leaves counterB alone; from counterB 1 the sum
         * is 88, which is even.
         */
        private fun environmentAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val current = counterB
            val flipped = (current and 0x57.inv()) or (current.inv() and 0x57)
            val carry = -(-((current and 0x57) shl 1))
            val sum = (flipped and carry) + (carry or flipped)
            counterA = sum % 128
            val environment = instance.rawEnvironment
            if (sum % 2 != 0) {
                val unused = 62 / 0
            }
            return environment
        }

        /**
         * Returns the label only when counterB+25 is even (26 from the initial 1). It then moves
         * counterB on by 89 from that value, which gives 115 in this case.
         */
        private fun labelAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val current = counterB
            val sum = (((current xor 0x19) or (current and 0x19)) shl 1) - ((current.inv() and 0x19) or (current and 0x19.inv()))
            val parity = sum % 128
            counterA = parity
            val label = instance.rawLabel
            if (sum % 2 == 0) {
                val masked = parity and 0x59
                val next = masked + ((parity xor 0x59) or masked)
                counterB = next % 128
                return label
            }
            throw NullPointerException()
        }

        /**
         * Unlike the other accessors, this one reads counterA. counterB is written twice and only
         * the second value, counterA+121 mod 128, survives; that value is 121 while counterA is
         * still 0.
         */
        private fun payloadAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val current = counterA
            val masked = current and 0x3d
            val sum = masked + ((current xor 0x3d) or masked)
            counterB = sum % 128
            val payload = instance.rawPayload
            val common = current and 0x79
            val union = -(-(current or 0x79))
            val next = ((common or union) shl 1) - (union xor common)
            counterB = next % 128
            if (next % 2 == 0) {
                val unused = 27 / 0
            }
            return payload
        }

        /**
         * counterA is set to counterB+39 and then to counterB+53, each mod 128; counterB is not
         * changed.
         */
        private fun idAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val current = counterB
            val sum = current + 40 - 1
            counterA = sum % 128
            val id = instance.rawId
            if (sum % 2 != 0) {
                val unused = 43 / 0
            }
            val next = (current xor 0x35) + ((current and 0x35) shl 1)
            counterA = next % 128
            if (next % 2 != 0) {
                val unused = 30 / 0
            }
            return id
        }

        /**
         * The inverted term plus the doubled sum equals the sum minus one, so counterA becomes
         * counterB+121 mod 128. rawKey goes to Base64Codec2.dispatch with the current time,
         * truncated to Int, as the last argument, and this method always returns null.
         */
        private fun refreshKey(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as RecordEntry
            val sum = counterB + 123 - 1
            val next = sum.inv() + ((sum and 0.inv()) shl 1)
            counterA = next % 128
            Base64Codec2.dispatch(arrayOf<Any?>(instance.rawKey), -1848094562, 1848094566, System.currentTimeMillis().toInt()) as ByteArray
            if (next % 2 != 0) {
                val unused = 89 / 0
            }
            return null
        }

        /**
         * magic1 depends only on the three arguments and never on the counters. Selectors 1 to 5
         * pick a named accessor, and any other value falls through to idAccessor.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, magicA: Int, magicB: Int, magicC: Int): Any? {
            val marker1 = magicA.inv()
            val marker2 = magicB.inv()
            val magic1 = (magicA * (-947)) + (magicB * (949)) + ((((marker2 or magicC).inv() or marker1) * (-948)) + ((magicC.inv() or (marker1 or marker2)).inv() * (-948)) + ((magicA or marker2) * (948)))
            when(magic1) {
                1 -> return payloadAccessor(args)
                2 -> return refreshKey(args)
                3 -> return labelAccessor(args)
                4 -> return keyAccessor(args)
                5 -> return environmentAccessor(args)
            }
            return idAccessor(args)
        }
    }

    /**
     * Each method's pair of constants, together with the identity hash as the third input, fixes
     * which accessor dispatch runs.
     */
    fun getEnvironment(): Environment2 {
        return dispatch(arrayOf(this), 484115636, -484115631, System.identityHashCode(this)) as Environment2
    }

    fun getLabel(): String {
        return dispatch(arrayOf(this), 171268568, -171268565, System.identityHashCode(this)) as String
    }

    fun getPayload(): ByteArray {
        return dispatch(arrayOf(this), -586365464, 586365465, System.identityHashCode(this)) as ByteArray
    }

    fun getId(): UUID? {
        return dispatch(arrayOf(this), -543513695, 543513695, System.identityHashCode(this)) as UUID?
    }

    fun getKey(): ByteArray {
        return dispatch(arrayOf(this), 1980232170, -1980232166, System.identityHashCode(this)) as ByteArray
    }

    /**
     * Goes through dispatch like the getters and ignores the value it returns.
     */
    override fun junkify() {
        dispatch(arrayOf(this), 1444201000, -1444200998, System.identityHashCode(this))
    }
}
