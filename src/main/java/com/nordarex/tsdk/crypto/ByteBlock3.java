/*
 * Pairs a byte array with an int tag and sends equals, hashCode, getData and getTag through the
 * static dispatcher Brush, which picks a handler from its integer arguments. Each handler takes
 * the receiver from args[0] and steps the shared static counters ModernPhone and Desktop, whose
 * values decide some results and whether a handler throws.
 */
package com.nordarex.tsdk.crypto;

public final class ByteBlock3 {
    private final byte[] data;

    private int tag;

    private int cachedHash;

    // Control-flow counters; their parities stay fixed across calls.
    private static int ModernPhone;
    private static int Desktop = 1;

    // Routes a call to the handler selected by the mixed key arguments.
    public static Object Brush(Object[] keyStore2sStringBuilders, int device, int decrypt, int keyStore2Index)
    {
        int deviceOnly = ~(~device | decrypt);
        int notDecrypt = ~decrypt;
        int decryptOnly = ~(device | notDecrypt);
        int selector = device * -523 + decrypt * 263 + (deviceOnly | decryptOnly | ~(notDecrypt | keyStore2Index)) * 262 + decryptOnly * -786 + (decryptOnly | (~(notDecrypt | ~keyStore2Index) | deviceOnly)) * 262;

        switch (selector)
        {
            case 1:
                return Find(keyStore2sStringBuilders);
            case 2:
                return HEX_ARRAY(keyStore2sStringBuilders);
            case 3:
                return Replace(keyStore2sStringBuilders);
        }

        ByteBlock3 hexThisObj = (ByteBlock3)keyStore2sStringBuilders[0];

        ModernPhone = (Desktop + 35) % 128;
        // (x ^ 91) + ((x & 91) << 1) equals x + 91, so Desktop moves by 35 + 91 = 126 modulo 128
        // and keeps its parity; the parity in activeControl is discarded.
        int activeControl = (((~ModernPhone & 91) | (ModernPhone & ~91)) + ((ModernPhone & 91) << 1)) % 128;
        Desktop = activeControl;
        activeControl %= 2;

        int hash = hexThisObj.tag;

        return hash;
    }

    private static Object HEX_ARRAY(Object[] keyStore2sStringBuilders)
    {
        ByteBlock3 hexThisObj = (ByteBlock3)keyStore2sStringBuilders[0];

        ModernPhone = (Desktop + 15) % 128;
        Object bytesNeeded = BitOps2.cloneBytes(hexThisObj.data);

        Desktop = (ModernPhone + 47) % 128;

        return bytesNeeded;
    }

    private static Object Replace(Object[] keyStore2sStringBuilders)
    {
        ByteBlock3 hexThisObj = (ByteBlock3)keyStore2sStringBuilders[0];
        Object mhexNewByte = keyStore2sStringBuilders[1];

        int start = Desktop;
        ModernPhone = (start + 125) % 128;

        // Because Desktop stays odd, start + 7 is even, so a non-ByteBlock3 argument, null
        // included, yields false.
        if (!(mhexNewByte instanceof ByteBlock3))
        {
            int check = start + 7;
            ModernPhone = check % 128;
            return check % 2 != 0;
        }

        ByteBlock3 hexNewByteObj = (ByteBlock3)mhexNewByte;
        if (hexNewByteObj.tag != hexThisObj.tag)
        {
            ModernPhone = (start + 7) % 128;
            Desktop = (ModernPhone + 115) % 128;
            return false;
        }

        // Reached only with equal tags, so equality needs the same tag and a true
        // BitOps2.equalsBytes result; with Desktop odd, check is even and no exception is thrown.
        boolean bitsA = BitOps2.equalsBytes(hexThisObj.data, hexNewByteObj.data);

        int check = Desktop + 83;
        ModernPhone = check % 128;
        if (check % 2 != 0)
        {
            throw new NullPointerException();
        }
        return bitsA;
    }

    private static Object Find(Object[] keyStore2sStringBuilders)
    {
        ByteBlock3 self = (ByteBlock3)keyStore2sStringBuilders[0];

        int check = Desktop + 115;
        ModernPhone = check % 128;

        int hashCode = self.tag;

        int bitsA = BitOps2.hashBytes(self.data);

        if (check % 2 != 0)
        {
            throw new NullPointerException();
        }

        Desktop = (ModernPhone + 109) % 128;

        // (a | b) & ~(a & b) is a ^ b, so the hash is tag XOR BitOps2.hashBytes(data); tag 5 with
        // byte hash 3 gives 6.
        Object bytesNeeded = (hashCode | bitsA) & ~(hashCode & bitsA);

        return bytesNeeded;
    }

    @Override
    public final boolean equals(Object obj) {
        return (boolean) Brush(new Object[] { this, obj }, 559115194, -559115191, System.identityHashCode(this));
    }

    @Override
    public final int hashCode()
    {
        return (int) Brush(new Object[] { this }, -1510770914, 1510770915, System.identityHashCode(this));
    }

    public final byte[] getData() {
        return (byte[]) Brush(new Object[] { this }, 49681805, -49681803, System.identityHashCode(this));
    }

    public final int getTag() {
        return (int) Brush(new Object[] { this }, 1084361464, -1084361464, System.identityHashCode(this));
    }

    private ByteBlock3(byte[] data)
    {
        this.data = BitOps2.cloneBytes(data);
        cachedHash = -1;
    }

    public ByteBlock3(byte[] data, int tag)
    {
        this(data);
        this.tag = tag;
    }
}
