package com.nordarex.tsdk.crypto

/**
 * A container or command mode: a plain holder of its code, read by the hidden machinery.
 */
open class Mode(private val code: Int = 0) {

    fun code(): Int = code

    companion object {
        @JvmField val DEFAULT = Mode(0)
        @JvmField val PRIMARY = Mode(1)
        @JvmField val STANDARD = Mode(2)
        @JvmField val DATA = Mode(3)
        @JvmField val PIN_16 = Mode(16)
        @JvmField val value = DEFAULT
    }
}
