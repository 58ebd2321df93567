/*
 * Builds a ByteSequence from payload via decodeStrict, callable statically from Java.
 */
package com.nordarex.tsdk.crypto

object Registry3 {
  @JvmStatic
  fun combine(purpose: ByteSequence.Mode, payload:String): ByteSequence {
    return ByteSequence(payload.decodeStrict())
  }
}
