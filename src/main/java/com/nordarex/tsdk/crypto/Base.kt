package com.nordarex.tsdk.crypto

/** Base of the SDK's stored holders: the element each holds and the listener of its container. */
abstract class Base {
    lateinit var listener: Listener
    lateinit var element: Element

    /** Reloads the element from the store; the holders kept here have nothing further to load. */
    open fun refresh() {}

    /** Identifies the container a holder listens to. */
    class Listener(@JvmField val id: String)

    /** A stored record: the container id, the element's encoding and its flag and kind. */
    class Record(
        @JvmField val id: String,
        @JvmField val bytes: ByteArray,
        @JvmField val extra: Any?,
        @JvmField val flag: Boolean,
        @JvmField val kind: Int,
    )

    companion object {
        @JvmStatic
        fun createRecord(id: String, bytes: ByteArray, extra: Any?, flag: Boolean, kind: Int): Record =
            Record(id, bytes, extra, flag, kind)
    }
}
