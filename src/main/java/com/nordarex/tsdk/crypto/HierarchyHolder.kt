package com.nordarex.tsdk.crypto

/** Keys of the hidden listener table that [Dependencies] and [AnimationSpec] are built on; plain values. */
enum class HierarchyHolder {
    SHARED_LISTENER, DRAG_TAG;

    companion object {
        @JvmField val sharedListener = SHARED_LISTENER
        @JvmField val dragTag = DRAG_TAG
    }
}
