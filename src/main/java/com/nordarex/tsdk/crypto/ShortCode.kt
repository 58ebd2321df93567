/*
 * Wraps a code string and requires it to be exactly 10 characters long. The init block runs
 * CodeChecks.check and then, through dispatch, the length check in validate, so a wrong length
 * fails construction with SdkException 1005. getText reaches readCode through the same dispatch
 * and gets back the stored string. Both handlers update the companion counters state and
 * nextState; these are shared by all instances and first set by the static init.
 */
package com.nordarex.tsdk.crypto

class ShortCode(private val code: String) : BaseCode() {

    init {
        CodeChecks.check(code)
        dispatch(arrayOf(this), -2139503271, 2139503272, System.identityHashCode(this))
    }

    companion object {
        private var state = 1
        private var nextState = 0

        init {
            val x = (state xor 0x53) + ((state and 0x53) shl 1)
            nextState = x % 128
            x % 2
        }

        // Selects the handler from the key arguments.
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val x = i.inv()
            val y = i1.inv()
            val z = (i or i2).inv()
            // Any selector other than 1 goes to readCode, so only keys that evaluate to exactly 1
            // reach validate. The init block and refresh pass the same fixed key pair.
            return if (i * 881 + i1 * 881 + ((y or i2).inv() or ((x or y).inv() or (x or i2).inv())) * -880 +
                    (i1 or (x or i2.inv()).inv() or z) * -880 + z * 880 != 1) readCode(os) else validate(os)
        }

        private fun readCode(os: Array<Any?>): Any? {
            val c = os[0] as ShortCode
            val current = state
            val i = current and 0x79
            val i1 = ((current xor 0x79) or i) shl 1
            val i2 = -((current or 0x79) and i.inv())
            val i3 = (i1 and i2) + (i2 or i1)
            val i4 = i3 % 128
            nextState = i4
            i3 % 2
            val value = c.code
            val i6 = ((i4 or 0xd) shl 1) - (-(i4 xor 0xd)).inv() - 1
            state = i6 % 128
            if (i6 % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

        // A short code must be exactly 10 characters long.
        private fun validate(os: Array<Any?>): Any? {
            val c = os[0] as ShortCode
            val current = state
            val i = current and 0x6d
            val i1 = (current xor 0x6d) or i
            val i3 = ((i or i1) shl 1) - (i1 xor i)
            nextState = i3 % 128
            i3 % 2
            if (c.code.length != 10) {
                // The offending code is attached to the exception; for example, a 9-character
                // input fails here with code 1005.
                throw SdkException(1005, c.code)
            }
            val current1 = state
            val i5 = current1 and 0x67
            val i6 = -(-((current1 xor 0x67) or i5))
            val i7 = (i5 and i6) + (i6 or i5)
            nextState = i7 % 128
            if (i7 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return null
        }
    }

    private fun refresh() {
        dispatch(arrayOf(this), -2139503271, 2139503272, System.identityHashCode(this))
    }

    fun getText(): String {
        // The cast to String matches readCode, which returns c.code.
        return dispatch(arrayOf(this), -2048834916, 2048834916, System.identityHashCode(this)) as String
    }
}
