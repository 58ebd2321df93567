package com.nordarex.tsdk.crypto;

/** Plain base of the stateless descriptors; its subclasses pass null. */
public abstract class DescriptorBase {
    private final Object source;

    protected DescriptorBase(Object source) {
        this.source = source;
    }
}
