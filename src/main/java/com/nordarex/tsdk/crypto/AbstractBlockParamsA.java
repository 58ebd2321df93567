/*
 * Base for parameter sets that pass round count, block length and key size up, with width and
 * height 32.
 */
package com.nordarex.tsdk.crypto;

public abstract class AbstractBlockParamsA extends BlockParams {
    AbstractBlockParamsA(final int roundCount,final int blockLength,final int keySize){
        super(roundCount,blockLength,32,32,keySize);
    }
}
