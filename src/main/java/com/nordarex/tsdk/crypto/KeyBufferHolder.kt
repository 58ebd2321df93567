package com.nordarex.tsdk.crypto

/**
 * Holder for a [KeyBuffer] instance.
 */
internal class KeyBufferHolder : BaseHolder<KeyBuffer> {
    internal constructor(range: KeyRange) : super(range, Defaults.keyTag(), KeyBuffer())

    internal constructor(source: KeySource) : super(source, Defaults.keyTag(), KeyBuffer())
}
