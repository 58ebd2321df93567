package com.nordarex.tsdk.crypto

/**
 * The container the hold-time holder is kept under. Its id is a hidden string reached through the
 * class table, so the key throws, as [ReflectionCache.loadClass] does.
 */
object TimingConfig {
    @JvmStatic
    val holdTime: Container
        get() = throw UnsupportedOperationException()
}
