package com.nordarex.tsdk.crypto

object ValueFactory {
    // Builds a handle that leaves the optional value at its default
    @JvmStatic
    fun fromMode(mode: CipherMode): CipherHandle =
        CipherHandle(mode.value(), isDefault = true)

    @JvmStatic
    fun fromModeOnly(mode: CipherMode): CipherHandle =
        fromModeAndValue(mode, null)

    @JvmStatic
    fun fromModeAndValue(mode: CipherMode, value: Any?): CipherHandle =
        CipherHandle(mode.value(), value?.toString(), false)
}
