package com.nordarex.tsdk.crypto;

/** Marker for the parameters a cipher or random source is set up with. */
public interface ByteSource4 extends Host {
}
