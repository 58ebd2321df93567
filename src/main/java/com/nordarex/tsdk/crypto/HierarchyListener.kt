package com.nordarex.tsdk.crypto

/** Keys of the hidden listener table; plain values. */
enum class HierarchyListener {
    DRAG_LISTENER, KEY_TABLE;

    companion object {
        @JvmField val dragListener = DRAG_LISTENER
        @JvmField val keyTable = KEY_TABLE
    }
}
