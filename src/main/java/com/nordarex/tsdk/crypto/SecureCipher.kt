package com.nordarex.tsdk.crypto

/** The hold-time holder's element; the PIN cipher it runs sits in the hidden kernel. */
class SecureCipher : Element() {
    override fun snapshot(): Element = this

    override fun restore(source: Element, offset: Int) {}

    /** Runs the kernel cipher over both keys with the given parameters; the kernel is hidden, so this throws. */
    fun process(first: ByteArray, second: ByteArray, params: Any?): ByteArray =
        throw UnsupportedOperationException("hidden kernel store")
}
