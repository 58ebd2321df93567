package com.nordarex.tsdk.crypto

/** Keys of the hidden listener table a [ContainerConfig] is built on; plain values. */
enum class OnHierarchyHolder {
    LISTENER;

    companion object {
        @JvmField val listener = LISTENER
    }
}
