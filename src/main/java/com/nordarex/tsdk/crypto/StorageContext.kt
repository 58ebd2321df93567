package com.nordarex.tsdk.crypto

/** The slot and value a registration hands back to its caller; [dispatch] reads stored config through the hidden table. */
class StorageContext(private val slot: Slot, private val value: AbstractItem?) : SerializableSource {
    override fun getSlot(): Slot = slot

    override fun getValue(): AbstractItem? = value

    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden method table")
    }
}
