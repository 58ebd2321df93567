package com.nordarex.tsdk.crypto;

public final class ReadRecordCommand extends PinPadLaunchRequestListener {
    public ReadRecordCommand(byte keyOnly, byte bypassChip) {
        super(CommandCode.READ_RECORD, bypassChip, referenceControl(keyOnly), null, Integer.valueOf(0));
    }

    // Shifts the value left by three bits and sets bit 2.
    private static int referenceControl(byte keyOnly) {
        // keyOnly 2 gives 16 | 4 = 20. The byte is sign-extended, so -1 gives -4.
        int i = keyOnly << 3;
        int i1 = i & 4;
        int i2 = (i | 4) & ~i1;
        return i2 ^ i1 | i2 & i1;
    }
}
