/*
 * Declares one no-argument void method with no checked exceptions.
 */
package com.nordarex.tsdk.crypto;

public interface Trigger {
    void fire();
}
