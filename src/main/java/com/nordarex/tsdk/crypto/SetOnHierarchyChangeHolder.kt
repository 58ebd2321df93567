package com.nordarex.tsdk.crypto

/** Keys of the hidden hierarchy-change table; plain values. */
enum class SetOnHierarchyChangeHolder {
    V0;

    companion object {
        @JvmField val v0 = V0
    }
}
