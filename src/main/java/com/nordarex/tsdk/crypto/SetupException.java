/*
 * Checked exception whose message is just the decimal form of its integer code.
 */
package com.nordarex.tsdk.crypto;

public final class SetupException extends Exception {
    public SetupException(int code) {
        super(String.valueOf(code));
    }
}
