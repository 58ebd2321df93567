package com.nordarex.tsdk.crypto;

/** Opaque handle the tint machinery hands out; its members live behind the hidden class table. */
public interface TintResult {
}
