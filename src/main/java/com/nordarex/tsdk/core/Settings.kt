package com.nordarex.tsdk.core

/** HTTP/2 connection settings (RFC 7540, section 6.5.2): which ids are set and their values. */
class Settings {
    private var set: Int = 0
    private val values = IntArray(COUNT)

    operator fun set(id: Int, value: Int): Settings {
        if (id < 0 || id >= values.size) return this
        set = set or (1 shl id)
        values[id] = value
        return this
    }

    fun isSet(id: Int): Boolean = set and (1 shl id) != 0

    operator fun get(id: Int): Int = values[id]

    fun size(): Int = Integer.bitCount(set)

    val headerTableSize: Int
        get() = if (isSet(HEADER_TABLE_SIZE)) values[HEADER_TABLE_SIZE] else -1

    val initialWindowSize: Int
        get() = if (isSet(INITIAL_WINDOW_SIZE)) values[INITIAL_WINDOW_SIZE] else DEFAULT_INITIAL_WINDOW_SIZE

    fun getMaxConcurrentStreams(): Int = if (isSet(MAX_CONCURRENT_STREAMS)) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int): Int = if (isSet(MAX_FRAME_SIZE)) values[MAX_FRAME_SIZE] else defaultValue

    fun getMaxHeaderListSize(defaultValue: Int): Int =
        if (isSet(MAX_HEADER_LIST_SIZE)) values[MAX_HEADER_LIST_SIZE] else defaultValue

    /** Writes [other]'s set values over this one's. */
    fun merge(other: Settings) {
        for (i in 0 until COUNT) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    fun clear() {
        set = 0
        values.fill(0)
    }

    companion object {
        const val DEFAULT_INITIAL_WINDOW_SIZE = 65535
        const val HEADER_TABLE_SIZE = 1
        const val ENABLE_PUSH = 2
        const val MAX_CONCURRENT_STREAMS = 4
        const val INITIAL_WINDOW_SIZE = 7
        const val MAX_FRAME_SIZE = 5
        const val MAX_HEADER_LIST_SIZE = 6
        const val COUNT = 10
    }
}
