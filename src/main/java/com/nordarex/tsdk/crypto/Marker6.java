package com.nordarex.tsdk.crypto;

/**
 * Single method, mark, with no arguments and no result.
 */
public interface Marker6 {
    public void mark();
}
