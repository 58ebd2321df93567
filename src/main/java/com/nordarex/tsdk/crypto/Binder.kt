package com.nordarex.tsdk.crypto

/** Links holders by container id and sends unlinked records on to the hidden kernel store. */
open class Binder {
    private val linked = HashMap<String, Base>()

    fun lookup(container: Container): Base? = linked[container.id]

    companion object {
        // Keyed entry into the hidden kernel store, which is not available.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? =
            throw UnsupportedOperationException("hidden kernel store")
    }
}
