package com.nordarex.tsdk.crypto;

/** Base of the flag holders; holds the owner they were made for (may be null). */
public abstract class FlagBase {
    protected final Object owner;

    protected FlagBase(Object owner) {
        this.owner = owner;
    }
}
