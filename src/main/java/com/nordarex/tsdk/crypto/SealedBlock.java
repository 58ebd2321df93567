/*
 * Block type with the CipherBase flag set to false. Both readBytes and getBytes go through the
 * static dispatch, which chooses primary or fallback from its first two arguments. fallback
 * re-enters dispatch with readBytes' pair, so both routes end in primary.
 */
package com.nordarex.tsdk.crypto;

public final class SealedBlock extends CipherBase {
    private final byte[] bytes;

    private byte[] readBytes() {
        return ((byte[]) dispatch(new Object[] {this}, 688297721, -688297720, System.identityHashCode(this)));
    }

    public final byte[] getBytes() {
        return ((byte[]) dispatch(new Object[] {this}, 1794945267, -1794945267, System.identityHashCode(this)));
    }

    public SealedBlock(StringDecoder18 stream, byte[] data) {
        super(false, stream);
        bytes = ByteArrays.copyOf(data);
    }

    /**
     * Re-dispatches with readBytes' selector pair, which sums to 1 and therefore selects primary.
     * It then updates stateA from stateC before returning.
     */
    private static Object fallback(Object[] args)
    {
        SealedBlock block = (SealedBlock) args[0];
        int i = stateA + 106 - 1;
        SealedBlock.stateC = i % 128;
        int i1 = i % 2;
        byte[] result = (byte[]) dispatch(new Object[] {
            block
        }, 688297721, -688297720, System.identityHashCode(block));
        int counter = SealedBlock.stateC;
        int i2 = counter & 0x5f;
        int i3 = counter ^ 0x5f | i2;
        int i4 = (i2 & i3) + (i3 | i2);
        stateA = i4 % 128;
        if ((i4 % 2 == 0 ? 85 : 77) == 77)
        {
            return result;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Reads args[0] as the block and returns ByteArrays.copyOf of its stored array, updating
     * stateA and stateC along the way.
     */
    private static Object primary(Object[] args)
    {
        SealedBlock block = (SealedBlock) args[0];
        int counter = SealedBlock.stateC;
        int i = counter & 0x31;
        int i1 = i + (counter ^ 0x31 | i);
        SealedBlock.stateA = i1 % 128;
        int i2 = i1 % 2;
        byte[] copy = ByteArrays.copyOf(block.bytes);
        int counterA = SealedBlock.stateA;
        int i3 = (counterA ^ 0x3f) + ((counterA & 0x3f) << 1);
        SealedBlock.stateC = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) == 1)
        {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    // Picks the implementation from the mixed selector arguments.
    public static Object dispatch(Object[] args, int i, int j, int k)
    {
        // Per bit, (i & j) | (k & ~i & ~j) plus (i | j | ~k) minus ~(i | j) equals i + j for any
        // k, so the expression reduces to i + j and primary runs only when i + j == 1. readBytes
        // passes 688297721 and -688297720, which sum to 1; getBytes' pair sums to 0 and goes to
        // fallback.
        int notK = ~k;
        int either = i | j;
        return i * 829 + j * 829 + (~(~i | ~j) | ~(notK | i | j)) * -828 + (either | notK) * -828 + ~either * 828 != 1
                ? fallback(args) : primary(args);
    }

    private static int stateA = 1;
    private static int stateC;

}
