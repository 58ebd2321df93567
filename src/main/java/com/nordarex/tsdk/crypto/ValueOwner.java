package com.nordarex.tsdk.crypto;

/** Owner a {@link TaggedValue} may be tied to. */
public interface ValueOwner {
}
