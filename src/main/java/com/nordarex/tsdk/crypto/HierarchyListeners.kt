package com.nordarex.tsdk.crypto

/** Keys of the hidden listener table that [Dependencies] are built on; plain values. */
enum class HierarchyListeners {
    SHARED_SEED, DRAG_LISTENER;

    companion object {
        @JvmField val sharedSeed = SHARED_SEED
        @JvmField val dragListener = DRAG_LISTENER
    }
}
