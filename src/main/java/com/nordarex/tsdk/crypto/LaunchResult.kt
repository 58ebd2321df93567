package com.nordarex.tsdk.crypto

/** How a session load treats the cached session: keep it (DEFAULT), keep a failure (RESUME), or always fetch (SYNC). */
enum class LaunchResult {
    DEFAULT,
    RESUME,
    SYNC,
}
