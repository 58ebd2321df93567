/*
 * Checked exception whose message is the decimal text of an integer code; for example, 42 becomes
 * "42".
 */
package com.nordarex.tsdk.crypto;

public final class ErrorCodeException extends Exception {

    public ErrorCodeException(int code) {
        super(String.valueOf(code));
    }
}
