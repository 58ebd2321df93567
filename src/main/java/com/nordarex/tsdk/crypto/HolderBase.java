package com.nordarex.tsdk.crypto;

/** Base of the small value holders; keeps the source it was made from (null when made from a plain value). */
public abstract class HolderBase {
    private final Object source;

    protected HolderBase(Object source) {
        this.source = source;
    }
}
