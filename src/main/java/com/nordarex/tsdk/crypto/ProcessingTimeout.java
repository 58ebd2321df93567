/*
 * Abstract base that keeps one int, fixed at construction, and exposes it through getValue.
 */
package com.nordarex.tsdk.crypto;

public abstract class ProcessingTimeout {

    private final int value;

    public ProcessingTimeout(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
