/*
 * Block type that sets the CipherBase flag to true and stores ByteArrays.copyOf of its constructor
 * data. getBytes returns ByteArrays.copyOf of that array through the static dispatch.
 */
package com.nordarex.tsdk.crypto;

public final class EncodedBlock extends CipherBase {
    private static int stateA = 1;
    private static int stateB;
    private byte[] bytes;

    /**
     * Ignores its int arguments and reads args[0] as the block; the stateA and stateB updates do
     * not affect the returned array.
     */
    public static Object dispatch(Object[] args, int i, int j, int k) {
        EncodedBlock block = (EncodedBlock) args[0];
        int counter = EncodedBlock.stateB;
        int i3 = (counter & 2) + (counter | 2);
        int i4 = ((i3 | 0xffffffff) << 1) - ~i3;
        stateA = i4 % 128;
        int i5 = i4 % 2;
        byte[] copy = ByteArrays.copyOf(block.bytes);
        int i6 = stateA + 26 - 1;
        EncodedBlock.stateB = i6 % 128;
        int i7 = i6 % 2;
        return copy;
    }

    public final byte[] getBytes() {
        return (byte[]) dispatch(new Object[] {this}, -1711228113, 1711228113, System.identityHashCode(this));
    }

    public EncodedBlock(StringDecoder18 stream, byte[] data) {
        super(true, stream);
        bytes = ByteArrays.copyOf(data);
    }
}
