/*
 * Checks whether a byte array has exactly the length given at construction, and reports that
 * length. Both public calls go through one static dispatch, which gets the instance in args[0]
 * and, for the check, the bytes in args[1]. The two handlers share checkCounter and checkStep and
 * advance them on each call. Their normal return paths need checkStep to be odd. That holds from
 * its start value 1, because every update adds an even amount modulo 128.
 */
package com.nordarex.tsdk.crypto

class LengthCheck(listener: ValidatorConfig, private val length: Int) : BaseValidator(listener) {

    override fun maximumLength(): Int =
        dispatch(arrayOf<Any?>(this), 1493848403, -1493848403, System.identityHashCode(this)) as Int

    override fun isValid(bytes: ByteArray): Boolean =
        dispatch(arrayOf<Any?>(this, bytes), -545960749, 545960750, System.identityHashCode(this)) as Boolean

    companion object {
        private var checkCounter = 0
        private var checkStep = 1

        // Picks the accessor from the mixed selector arguments: 1 checks the length, anything else returns it.
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any {
            val notC = c.inv()
            val notA = a.inv()
            val notB = b.inv()
            val notAOrNotB = notA or notB
            val notCOrNotB = notC or notB
            val selector = a * 193 + b * 193 + ((notA or b).inv() or notC) * -192 +
                (notCOrNotB.inv() or notAOrNotB.inv()) * -384 +
                ((a or b or c).inv() or ((notCOrNotB or a).inv() or (notAOrNotB or c).inv())) * 192
            return if (selector != 1) readLength(args) else checkLength(args)
        }

        private fun checkLength(args: Array<Any?>): Any {
            val check = args[0] as LengthCheck
            val bytes = args[1] as ByteArray
            // checkCounter becomes checkStep + 33, so with the start value 1 it is 34.
            val counter = checkStep + 34 - 1
            checkCounter = counter % 128
            // On a match checkStep grows by 106 and parity works out to checkStep + 1. An odd
            // checkStep therefore gives an even parity and true: from 34 that is 107, then 108.
            if (bytes.size == check.length) {
                val next = checkCounter + 73
                val step = next % 128
                checkStep = step
                val parity = ((step or 2) shl 1) - (step xor 2) - 0 - 1
                checkCounter = parity % 128
                if (parity % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return true
            }
            val current = checkCounter
            // next is current + 63, so from 34 a mismatch yields 97, which is odd and returns
            // false. checkStep again changes by an even amount, 96.
            val next = ((current or 0x3f) shl 1) - (current xor 0x3f)
            checkStep = next % 128
            if (next % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }

        private fun readLength(args: Array<Any?>): Any {
            val check = args[0] as LengthCheck
            val step = checkStep
            // xored, carry and sum together add 0x65 to checkStep. From 1 the sum is 102, which is
            // even, so the length is returned. checkStep itself is not changed here.
            val xored = (step and 0x65.inv()) or (step.inv() and 0x65)
            val carry = -(-((step and 0x65) shl 1))
            val sum = (xored xor carry) + ((carry and xored) shl 1)
            checkCounter = sum % 128
            val length = check.length
            if (sum % 2 == 0) {
                return length
            }
            throw NullPointerException()
        }
    }
}
