package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class DependencyProvider {
    DEFAULT;

    /** The bytes a decoder reads for this kind; they sit in the hidden kernel store. */
    fun provide(): ByteSource = throw UnsupportedOperationException("hidden kernel store")

    companion object {
        @JvmStatic
        fun getDefault(): DependencyProvider = DEFAULT
    }
}
