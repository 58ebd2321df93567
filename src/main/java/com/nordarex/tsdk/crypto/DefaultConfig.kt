package com.nordarex.tsdk.crypto

/** Which configuration set a flow runs with; each has a one-byte code. */
enum class DefaultConfig(private val code: Byte) {
    NONE(0), FIRST(1), SECOND(2);

    fun byteValue(): Byte = code

    companion object {
        @JvmField val primary = FIRST
        @JvmField val secondary = SECOND
        @JvmField val defaultValue = NONE
    }
}
