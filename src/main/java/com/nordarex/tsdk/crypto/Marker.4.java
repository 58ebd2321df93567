package com.nordarex.tsdk.crypto;

/**
 * Declares no methods and only tags implementing types.
 */
public interface Marker {}
