package com.nordarex.tsdk.crypto

/** The kind of payload a [PayloadHolder] carries; its ordinal travels as a message's arg2. */
enum class BaseTag {
    TEXT,
    BOOLEAN,
    NAMED_VALUE,
    PRINT,
    SESSION_HANDLE,
    MODEL_HOLDER,
    DEFAULT_HANDLER;

    companion object {
        /** Store key of the discretionary tag data; its id sits in the hidden string table. */
        @JvmStatic
        val discretionaryTagData: Container
            get() = throw UnsupportedOperationException("hidden container key")
    }
}
