/*
 * Generic one-method consumer that accepts a value of type T.
 */
package com.nordarex.tsdk.crypto;

public interface Sink<T> {
    void accept(T value);
}
