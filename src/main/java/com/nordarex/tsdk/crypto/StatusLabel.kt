/*
 * Reports an integer status code. report passes the code to dispatch, which always calls
 * reportStatus whatever the keys are. reportStatus asks ProgressTintList.dispatch for an entry
 * matching the code and treats a non-null result as known. It then passes the known flag, the
 * constant 14 and the code's decimal text to TerminalErrorRaiser.raiseWith. counterA and counterB
 * are rewritten modulo 128 along the way.
 */
package com.nordarex.tsdk.crypto

// Reports a status code together with whether it is a known one.
object StatusLabel {
    private var counterA: Int = 1
    private var counterB: Int = 0

    init {
        // With counterA at 1: i = 1, i1 = 23 and i2 = 1 + 23 = 24, so counterB becomes 24.
        val c = counterA
        val i = c and 0x17
        val i1 = (c xor 0x17) or i
        val i2 = (i and i1) + (i1 or i)
        counterB = i2 % 128
        if ((if (i2 % 2 != 0) 1 else 0) == 1) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        return reportStatus(os)
    }

    private fun reportStatus(os: Array<Any?>): Any? {
        val i = 0
        // Accepts any Number and truncates it with toInt, so 3.9 becomes 3.
        val code = (os[0] as Number).toInt()
        val c = counterB
        val i1 = c and 0x47
        val i2 = (c or 0x47) and i1.inv()
        val i3 = -(-(i1 shl 1))
        val i4 = ((i2 or i3) shl 1) - (i2 xor i3)
        counterA = i4 % 128
        val i5 = i4 % 2
        val known: Boolean
        // known becomes true only when the lookup returns non-null.
        if ((if ((ProgressTintList.dispatch(arrayOf<Any?>(code), -583041758, 583041758, code) as ProgressTintList?) != null) 0 else 1) != 0) {
            val c1 = counterB
            val i6 = c1 and 0x1b
            val i7 = i6 + ((c1 xor 0x1b) or i6)
            counterA = i7 % 128
            val i8 = i7 % 2
            known = false
        } else {
            val c1 = counterB
            val i6 = c1 and 0x29
            val i7 = c1 or 0x29
            val i8 = (i6 and i7) + (i6 or i7)
            counterA = i8 % 128
            val i9 = i8 % 2
            val i10 = (c1 and 0x55.inv()) or (c1.inv() and 0x55)
            val i11 = (c1 and 0x55) shl 1
            val i12 = (i10 xor i11) + ((i11 and i10) shl 1)
            counterA = i12 % 128
            val i13 = i12 % 2
            known = true
        }
        // The code is passed as decimal text, so -5 becomes "-5".
        val s = code.toString()
        TerminalErrorRaiser.raiseWith(arrayOf<Any?>(known, 14, s), -846404078, 846404078, 14)
        val i6 = counterB + 105
        counterA = i6 % 128
        if ((if (i6 % 2 == 0) 1 else i) == 0) {
            return null
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun report(code: Int) {
        // The code is both the array element and the last key.
        dispatch(arrayOf<Any?>(code), -1617253951, 1617253951, code)
    }
}
