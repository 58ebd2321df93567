/*
 * Interface adding no members of its own to ByteSource4.
 */
package com.nordarex.tsdk.crypto;

public interface ExtendedSource extends ByteSource4 {
}
