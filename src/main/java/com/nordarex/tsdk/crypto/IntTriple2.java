/*
 * Passes its three ints unchanged to the IntTriple constructor and adds nothing else.
 */
package com.nordarex.tsdk.crypto;

final class IntTriple2 extends IntTriple {

    public IntTriple2(int a, int b, int c) {
        super(a, b, c);
    }
}
