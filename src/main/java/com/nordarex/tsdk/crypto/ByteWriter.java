/*
 * Extends Encoder with doFinal, which writes into out starting at offset.
 */
package com.nordarex.tsdk.crypto;

public interface ByteWriter extends Encoder {
   int doFinal(byte[] out, int offset, int length);
}
