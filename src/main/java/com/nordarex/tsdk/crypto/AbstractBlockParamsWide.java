/*
 * Fixes every BlockParams value: 701 rounds, block length 13, 32 by 32, key size 24.
 */
package com.nordarex.tsdk.crypto;

public abstract class AbstractBlockParamsWide extends BlockParams {
    AbstractBlockParamsWide() {
        super(701,13,32,32,24);
    }

}
