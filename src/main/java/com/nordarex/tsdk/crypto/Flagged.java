/*
 * Declares one no-argument method that returns a boolean.
 */
package com.nordarex.tsdk.crypto;

public interface Flagged {
    boolean isActive();
}
