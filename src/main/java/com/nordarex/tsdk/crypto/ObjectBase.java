package com.nordarex.tsdk.crypto;

/** The base of the SDK's plain value holders (as {@link ThrowableHolder}); it has no state of its own. */
public abstract class ObjectBase {
    protected ObjectBase() {
    }
}
