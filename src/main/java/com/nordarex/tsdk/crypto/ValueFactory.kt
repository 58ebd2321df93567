package com.nordarex.tsdk.crypto

internal object ValueFactory {
    // Builds a handle that leaves the optional value at its default
    @JvmStatic
    fun fromMode(mode: CipherMode): SelectHandle =
        SelectHandle(mode.value(), flag = true)

    @JvmStatic
    fun fromModeOnly(mode: CipherMode): SelectHandle =
        fromModeAndValue(mode, null)

    @JvmStatic
    fun fromModeAndValue(mode: CipherMode, value: Any?): SelectHandle =
        SelectHandle(mode.value(), value?.toString(), false)
}
