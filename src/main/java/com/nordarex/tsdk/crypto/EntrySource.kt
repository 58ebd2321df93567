package com.nordarex.tsdk.crypto

/**
 * A source of hidden entries. The checks read its [entries]; the container factories take its
 * [DEFAULT] kind or one of the hidden sets it hands out, which are decoded from a hidden table and so throw.
 */
open class EntrySource(private val items: List<Entry> = emptyList()) {
    open fun entries(): List<Entry> = items

    fun getEntries(): List<Entry> = entries()

    /** One entry; its fields are read through the hidden accessors of [dispatch]. */
    class Entry {
        companion object {
            @JvmStatic
            fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()
        }
    }

    companion object {
        @JvmField val DEFAULT = EntrySource()

        @JvmStatic
        fun obtain(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

        @JvmStatic
        fun fetch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden set table")
    }
}
