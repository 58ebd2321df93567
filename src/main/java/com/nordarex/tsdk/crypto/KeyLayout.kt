package com.nordarex.tsdk.crypto

/** The order of the keys on the PIN pad. */
sealed class KeyLayout {
    object Standard : KeyLayout()

    companion object {
        /** The bytes key id stands for under layout; that table is one of the SDK's hidden ones. */
        @JvmStatic
        fun mapByte(layout: KeyLayout, id: Int): ByteArray = throw UnsupportedOperationException()
    }
}
