package com.nordarex.tsdk.crypto

/** Key kinds its callers pick between; plain values. */
enum class Keys {
    DEFAULT;

    /** The keys an [AsyncApi] call hands back. */
    class Data
}
