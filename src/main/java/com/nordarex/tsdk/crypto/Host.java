package com.nordarex.tsdk.crypto;

/** Marker for what a cipher is set up with (key bytes, a key with its source, key parameters). */
public interface Host {
}
