package com.nordarex.tsdk.crypto

/** Which route a command takes. */
enum class Route {
    DEFAULT,
    KEYED,
}
