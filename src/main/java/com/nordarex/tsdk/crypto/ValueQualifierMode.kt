/*
 * Maps each ValueQualifier to its byte code for EnumByteMap, which is built with the value 17.
 * codeOf and byteOf take turns moving counter and residue modulo 128, and each throws on the
 * parity it rejects.
 */
package com.nordarex.tsdk.crypto

class ValueQualifierMode internal constructor(
    qualifiers: Array<ValueQualifier>,
) : EnumByteMap<ValueQualifier>(qualifiers, 17) {
    companion object {
        private var residue: Int = 1
        private var counter: Int = 0

        private fun byteOf(qualifier: ValueQualifier): Byte {
            val step = residue + 93
            counter = step % 128
            if (step % 2 != 0) {
                qualifier.code()
                throw NullPointerException()
            }
            return qualifier.let { qualifier.code() }
        }
    }

    override fun codeOf(value: ValueQualifier): Byte {
        // From counter 0, step is 11, which is odd. byteOf then gets 11 + 93 = 104, which is even,
        // and returns the code. Finally 104 + 25 = 129 sets residue back to 1.
        val step = counter + 11
        residue = step % 128
        val qualifier = value as ValueQualifier
        if (step % 2 == 0) {
            byteOf(qualifier)
            throw NullPointerException()
        }
        val result = byteOf(qualifier)
        val next = counter + 25
        residue = next % 128
        return result
    }

}
