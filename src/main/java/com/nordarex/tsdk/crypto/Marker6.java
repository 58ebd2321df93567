package com.nordarex.tsdk.crypto;

/**
 * Single method, junkify, with no arguments and no result.
 */
public interface Marker6 {
    public void junkify();
}
