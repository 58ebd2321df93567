package com.nordarex.tsdk.internal

/**
 * The SDK's EMV kernel, which is not part of this build.
 */
object EmvLibrary {
    @JvmStatic
    fun getVersion(): String {
        throw UnsupportedOperationException()
    }
}
