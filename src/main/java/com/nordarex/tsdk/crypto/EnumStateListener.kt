/*
 * Supplies EnumByteMap with each EnumState's own code byte, and passes the value array and default
 * value straight to the base.
 */
package com.nordarex.tsdk.crypto

class EnumStateListener internal constructor(values: Array<EnumState>, defaultValue: EnumState) : EnumByteMap<EnumState>(values, defaultValue) {
    override fun codeOf(value: EnumState): Byte {
        return Companion.codeOf(value)
    }

    companion object {
        private fun codeOf(state: EnumState): Byte {
            return state.code
        }
    }
}
