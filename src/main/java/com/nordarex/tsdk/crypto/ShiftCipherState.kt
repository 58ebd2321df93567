package com.nordarex.tsdk.crypto

/**
 * Cursor state of the SDK's shift decoders: plain fields. [prepare] would unpack a hidden
 * string table, so it throws, as [ReflectionCache.loadClass] does.
 */
class ShiftCipherState {
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var current: Char = '\u0000'

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw UnsupportedOperationException()
    }
}
