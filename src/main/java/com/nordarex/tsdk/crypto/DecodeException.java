package com.nordarex.tsdk.crypto;

/**
 * Checked exception with no message, cause or fields of its own.
 */
public final class DecodeException extends Exception {}
