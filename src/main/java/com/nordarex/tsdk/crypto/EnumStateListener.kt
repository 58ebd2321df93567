package com.nordarex.tsdk.crypto

class EnumStateListener internal constructor(values: Array<EnumState>, defaultValue: EnumState) : EnumByteMapper(values, defaultValue) {
    override fun byteOf(value: Enum<*>): Byte {
        return codeOf(value as EnumState)
    }

    companion object {
        private fun codeOf(state: EnumState): Byte {
            return state.code
        }
    }
}
