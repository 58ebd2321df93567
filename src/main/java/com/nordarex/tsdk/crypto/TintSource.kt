package com.nordarex.tsdk.crypto

/** Where a tint's select handle comes from, with the debug config it runs under. */
internal interface TintSource {
    fun createHandle(): SelectHandle

    fun config(): DebugConfig

    companion object {
        /** A gate no API level fails. */
        @JvmField
        val DEFAULT: TintSource = SdkGate(0)
    }
}
