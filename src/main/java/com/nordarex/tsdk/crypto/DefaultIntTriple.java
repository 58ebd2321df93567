/*
 * Concrete IntTriple that only forwards its three ints to the base constructor.
 */
package com.nordarex.tsdk.crypto;

final class DefaultIntTriple extends IntTriple {
    public DefaultIntTriple(int first, int second, int third) {
        super(first, second, third);
    }
}
