/*
 * Stores a byte array next to the StringTable4 kept by ConfigHolder, passing it through
 * ByteArrays.copy both when it is stored and each time getData reads it back.
 */
package com.nordarex.tsdk.crypto;

public final class BlobHolder extends ConfigHolder {
    private static int flowState;
    private static int flowSeed = 1;
    private byte[] data;

    public static Object resolveData(Object[] args, int token, int tokenCheck, int identity) {
        BlobHolder holder = (BlobHolder) args[0];
        // With flowSeed 1, flowState becomes 78 here and 68 below, while flowSeed itself is left
        // unchanged.
        int next = flowSeed + 77;
        flowState = next % 128;
        int parity = next % 2;
        byte[] copy = ByteArrays.copy(holder.data);
        int after = flowSeed + 68 - 1;
        flowState = after % 128;
        int parityAfter = after % 2;
        return copy;
    }

    public final byte[] getData() {
        return (byte[]) resolveData(new Object[]{this}, 1554213236, -1554213236, System.identityHashCode(this));
    }

    public BlobHolder(StringTable4 table, byte[] data) {
        super(table);
        this.data = ByteArrays.copy(data);
    }
}
