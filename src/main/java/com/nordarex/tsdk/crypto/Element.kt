package com.nordarex.tsdk.crypto

/** A value a BaseHolder keeps; it copies into another element by snapshot and restore. */
abstract class Element {
    abstract fun snapshot(): Element

    abstract fun restore(source: Element, offset: Int)

    companion object {
        /** The hidden dispatch table's entry point; the table is not available. Not static on the JVM: Java subclasses declare their own. */
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException()
    }
}
