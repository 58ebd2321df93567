/*
 * Parameter set with 509 rounds, block length 11 and key size 16.
 */
package com.nordarex.tsdk.crypto;

public final class BlockParamsA extends AbstractBlockParamsA {
    public BlockParamsA() {
        super(509,11,16);
    }

}
