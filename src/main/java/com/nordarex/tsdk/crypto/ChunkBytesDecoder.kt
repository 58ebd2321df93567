package com.nordarex.tsdk.crypto

/**
 * Runs input bytes through a [StringDecoder11] that is initialised once with the
 * bytes passed to the constructor.
 */
class ChunkBytesDecoder(
  chunks: ByteArray,
) {
  private val decoder = StringDecoder11(DefaultSource())

  init {
    // Runs once per instance, so every decode call reuses this one decoder and whatever state it
    // keeps.
    StringDecoder11.dispatch(arrayOf(decoder, ByteChunk(chunks)), 1905339697, -1905339697, System.identityHashCode(decoder))
  }

  /**
   * @param chunks  input bytes to run through the decoder
   * @return        decoded bytes
   */
  fun decode(chunks: ByteArray): ByteArray {
    return dispatch(arrayOf(this, chunks), -1466322240, 1466322240, System.identityHashCode(this)) as ByteArray
  }

  companion object {
    @JvmStatic
    fun dispatch(os: Array<Any>, i: Int, i1: Int, i2: Int): Any {
      // Argument order is fixed: this instance at index 0, the input at index 1. Any other order
      // throws ClassCastException.
      val _this = os[0] as ChunkBytesDecoder
      val chunks = os[1] as ByteArray

      // Feed all input first; the output size is only known afterwards
      _this.decoder.write(chunks, chunks.size)
      val outBytes = ByteArray(_this.decoder.position())
      _this.decoder.transfer(outBytes)
      return outBytes
    }
  }
}
