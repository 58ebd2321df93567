/*
 * Abstract base that keeps three private ints, set once by the constructor, with no accessors in
 * this class.
 */
package com.nordarex.tsdk.crypto;

abstract class IntTriple {
    private int first;
    private int second;
    private int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
