package com.nordarex.tsdk.crypto

/** A stored mode; [code] is the byte its settings field holds. */
enum class EnumState(val code: Byte) {
    Inactive(0),
    Active(1);

    companion object {
        @JvmStatic
        fun adapter(): EnumStateListener = EnumStateListener(entries.toTypedArray(), Inactive)
    }
}
