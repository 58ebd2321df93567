package com.nordarex.tsdk.crypto

/**
 * Holder for a [KeyBuffer] instance. A key source that is not itself a holder has no element to copy.
 */
internal class KeyBufferHolder : BaseHolder<KeyBuffer> {
    internal constructor(range: KeyRange) : super(range, Defaults.keyTag(), KeyBuffer())

    internal constructor(source: KeySource) : super(source as? Base, Defaults.keyTag(), KeyBuffer())
}
