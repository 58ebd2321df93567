package com.nordarex.tsdk.crypto;

/** A transform that works under a key. */
public interface KeyedTransform {
}
