package com.nordarex.tsdk.crypto;

/**
 * The scrambling a {@link CipherBlock} keeps beside its field and polynomial; its one caller here uses it only as a
 * type.
 */
public final class ScrambledText {
}
