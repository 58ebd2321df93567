/*
 * Parameter set with 821 rounds, block length 12 and key size 32.
 */
package com.nordarex.tsdk.crypto;

public final class BlockParamsB extends AbstractBlockParamsA {

    public BlockParamsB() {
        super(821,12,32);
    }

}
