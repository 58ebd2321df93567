/*
 * Gathers block settings for one mode: the constructor reads the block size in bits and the
 * CipherParams from ModeState.dispatch, and keeps fixed sizes derived from 256.
 */
package com.nordarex.tsdk.crypto;

final class BlockConfig
{

    public BlockConfig(ModeState modeState)
    {
        mode = modeState;
        blockBits = ((Integer)ModeState.dispatch(new Object[] {
            mode
        }, 1079801793, -1079801793, System.identityHashCode(mode))).intValue();
        base = 256;
        doubled = 256 << 1;
        quarter = 256 >> 2;
        // Evaluates to 127, since quarter * 2 is 128, 128 & ~0 stays 128, and 128 | 0xffffffff is
        // -1.
        mask = (quarter * 2 & ~0) + (quarter * 2 | 0xffffffff);
        params = (CipherParams)ModeState.dispatch(new Object[] {
            mode
        }, 2033023129, -2033023128, System.identityHashCode(mode));
    }

    private final ModeState mode;
    private final int blockBits;
    private final int base;
    private final int doubled;
    private final int quarter;
    private final int mask;
    private final CipherParams params;
}
