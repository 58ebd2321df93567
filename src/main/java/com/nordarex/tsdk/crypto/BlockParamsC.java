/*
 * Parameter set with 677 rounds, block length 11 and key size 24.
 */
package com.nordarex.tsdk.crypto;

public final class BlockParamsC extends AbstractBlockParamsA {
    public BlockParamsC() {
        super(677,11,24);
    }

}
