package com.nordarex.tsdk.crypto

/** Entries looked up by [EntryKey]; an entry hands back its stored bytes. */
interface EntryStore {
    fun findEntry(key: EntryKey): Entry?

    interface Entry {
        fun getBytes(): ByteArray
    }
}

/** Key of an entry in an [EntryStore]. */
interface EntryKey

/** The entry keys; they sit behind the hidden class table. */
object EntryKeys {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
        throw UnsupportedOperationException()
    }
}
