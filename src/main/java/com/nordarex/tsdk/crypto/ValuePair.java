/*
 * Immutable pair of two ints, set once in the constructor and read back through first() and
 * second().
 */
package com.nordarex.tsdk.crypto;

public final class ValuePair {

    private final int first;

    private final int second;

    public ValuePair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int first() {
        return first;
    }

    public final int second() {
        return second;
    }
}
