package com.nordarex.tsdk.crypto

/** The error record of a transaction: the bytes it carries, the event it ended in and the mapped error. */
class EncodedBlock3(
    private val data: ByteArray,
    private val context: CallContext,
    private val error: TransactionError?,
) : BaseRecord() {
    fun getData(): ByteArray = data

    fun getContext(): CallContext = context

    fun getError(): TransactionError? = error

    companion object {
        /** Reads one of the record's parts through the hidden class table, so it throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden class table")
    }
}
