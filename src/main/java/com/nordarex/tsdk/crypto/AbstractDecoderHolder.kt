package com.nordarex.tsdk.crypto

/**
 * Stores decoder and decoded value.
 */
abstract class AbstractDecoderHolder<T : DecodedValue>(
    listener: DecoderListener,
    cx: ConfigSource?,
    hint: ValueFactory,
    private val baseDecoder: Decoder
) : DecoderComponent(listener, cx) {

    /** Decoded value */
    @Suppress("UNCHECKED_CAST")
    private val value: T = hint.createValue(baseDecoder) as T

    /**
     * @return decoded value
     */
    protected fun resolveValue(): T = value

    /**
     * @return base decoder
     */
    final override fun xorTag(): Decoder = baseDecoder
}
