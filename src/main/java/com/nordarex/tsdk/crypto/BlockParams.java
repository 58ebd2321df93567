/*
 * Holds round count, block length and key size as final fields, each set once by the constructor
 * from a subclass's arguments, while width and height are constants.
 */
package com.nordarex.tsdk.crypto;

public abstract class BlockParams {
    /**
     * The fields are final, so a parameter set cannot change after it is built.
     */
    private final int roundCount;
    private final int blockLength;
    private final int blockWidth   = 32;
    private final int blockHeight  = 32;
    private final int keySize;

    // width and height are fixed at 32 whatever is passed in
    public BlockParams(
        final int roundCount,
        final int blockLength,
        final int width,
        final int height,
        final int keySize){
        this.roundCount = roundCount;
        this.blockLength = blockLength;
        this.keySize  = keySize;
    }
}
