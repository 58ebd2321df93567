package com.nordarex.tsdk.crypto;

/** Builds what a point keeps under a name from what it held there before (null at first). */
public interface Transform {
    Payload apply(Payload payload);
}
