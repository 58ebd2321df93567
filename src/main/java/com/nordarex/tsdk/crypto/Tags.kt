package com.nordarex.tsdk.crypto

/** The tags the SDK's block decoders are built on; the tag table is hidden, so each lookup throws. */
object Tags {
    /** One tag: the bytes a decoder reads. */
    class Tag(val value: ByteSource)

    @JvmStatic
    fun chunkedCipher(): Tag = hidden()

    @JvmStatic
    fun blockCipher3(): Tag = hidden()

    @JvmStatic
    fun entryList(): Tag = hidden()

    /** The keyboard's tag, handed on as a container's mode. */
    @JvmStatic
    val keyboard: Tag get() = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden tag table")
}
