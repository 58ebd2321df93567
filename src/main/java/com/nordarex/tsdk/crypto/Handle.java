/*
 * Supplies an Entry2 to writers and buffers, possibly failing with HexDecodeException.
 */
package com.nordarex.tsdk.crypto;

public interface Handle {
   Entry2 getEntry() throws HexDecodeException;
}
