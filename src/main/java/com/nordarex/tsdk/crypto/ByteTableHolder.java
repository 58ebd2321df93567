/*
 * Holds four byte tables alongside a StringDecoder16 key and hands each one out through a getter
 * that routes through one static dispatcher. Each getter passes a pair of constants whose sum
 * picks a private reader, and that reader returns BitOps2.cloneBytes of its table. All four
 * readers share two static counters that each call advances, and the parity those counters keep
 * sends every reader down its returning branch.
 */
package com.nordarex.tsdk.crypto;

public final class ByteTableHolder extends KeyedStringHolder
{
    /**
     * primaryCounter stays odd and secondaryCounter stays even across every reader call, starting
     * from 1 and 0. readTableA needs the first to be odd, and the other readers need the second to
     * be even.
     */
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    private final byte[] tableA;
    public final byte[] getTableA() {
        return (byte[]) dispatchTable(new Object[]{this}, -771337202, 771337203, System.identityHashCode(this));
    }
    private final byte[] tableB;
    public final byte[] getTableB() {
        return (byte[]) dispatchTable(new Object[]{this}, -2038544474, 2038544474, System.identityHashCode(this));
    }
    private final byte[] tableC;
    public final byte[] getTableC() {
        return (byte[]) dispatchTable(new Object[]{this}, 316513313, -316513310, System.identityHashCode(this));
    }
    private final byte[] tableD;
    public final byte[] getTableD() {
        return (byte[]) dispatchTable(new Object[]{this}, -44085291, 44085293, System.identityHashCode(this));
    }

    // The selector expression evaluates to p1 + p2.
    public static Object dispatchTable(Object[] args, int p1, int p2, int p3) {
        int notP2 = ~p2;
        int neither = ~(p3 | p2);
        // The p3 terms cancel, so the identity hash never affects the choice. The getter sums are
        // A 1, D 2 and C 3, while B sums to 0, which no case names, so it falls to the default.
        switch (p1 * -391 + p2 * -195 + (~(notP2 | p1) | neither) * -196 + (p2 | p1) * 392 + (~(~p1 | notP2) | neither) * 196) {
            case 1:
                return readTableA(args);
            case 2:
                return readTableD(args);
            case 3:
                return readTableC(args);
            default:
                return readTableB(args);
        }
    }

    private static Object readTableC(Object[] args)
    {
        ByteTableHolder thiz = (ByteTableHolder) args[0];
        int virt0 = secondaryCounter;
        int sum = (virt0 ^ 117) + ((virt0 & 117) << 1);
        primaryCounter = sum % 128;
        int parity = sum % 2;
        byte[] token = BitOps2.cloneBytes(thiz.tableC);
        int next = primaryCounter + 76;
        // sum above is secondaryCounter + 117, and prev works out to next - 1, that is
        // primaryCounter + 75. With secondaryCounter 0, primaryCounter becomes 117, next 193 and
        // prev 192, so secondaryCounter becomes 64.
        int prev = ((next | 0xffffffff) << 1) - ~next;
        secondaryCounter = prev % 128;
        // Only an even prev returns the table, and prev is even whenever primaryCounter is odd,
        // which an even secondaryCounter guarantees.
        if ((prev % 2 != 0 ? 4 : 91) != 4) {
            return token;
        }
        throw new NullPointerException();
    }

    private static Object readTableD(Object[] args)
    {
        ByteTableHolder thiz = (ByteTableHolder) args[0];
        int virt0 = secondaryCounter;
        int common = virt0 & 85;
        int doubled = (virt0 ^ 85 | common) << 1;
        int negated = -((virt0 | 85) & ~common);
        // sum reduces to secondaryCounter + 85, so an even counter gives an odd sum, which takes
        // the returning branch. For example, 0 gives 85 and then next is 61, which is also odd.
        int sum = (doubled ^ negated) + ((negated & doubled) << 1);
        primaryCounter = sum % 128;
        boolean even = (sum % 2 == 0);

        byte[] token = thiz.tableD;
        if (!even) {
            byte[] bz = BitOps2.cloneBytes(token);
            int virt1 = secondaryCounter;
            int next = (virt1 & 61) + (virt1 | 61);
            primaryCounter = next % 128;
            if (next % 2 != 0) {
                return bz;
            }
            throw new NullPointerException();
        }
        BitOps2.cloneBytes(token);
        throw new NullPointerException();
    }

    private static Object readTableA(Object[] args)
    {
        ByteTableHolder thiz = (ByteTableHolder) args[0];
        int virt0 = primaryCounter;
        int common = virt0 & 103;
        int either = virt0 ^ 103 | common;
        // sum is primaryCounter + 103. With the counter odd, for example the initial 1, sum is 104
        // and even, so the branch below is skipped, and next then leaves secondaryCounter at 70.
        int sum = (common & either) + (either | common);
        secondaryCounter = sum % 128;
        boolean odd = (sum % 2 != 0);
        byte[] token = thiz.tableA;
        byte[] x0 = BitOps2.cloneBytes(token);
        if (odd) {
            int s = 4 / 0;
        }
        int virt1 = primaryCounter;
        int doubled = (virt1 | 69) << 1;
        int negated = -(~virt1 & 69 | virt1 & ~69);
        int next = (doubled & negated) + (negated | doubled);
        secondaryCounter = next % 128;
        int parity = next % 2;

        return x0;
    }


    private static Object readTableB(Object[] args)
    {
        ByteTableHolder thiz = (ByteTableHolder) args[0];
        int virt0 = secondaryCounter;
        int sum = (virt0 ^ 67) + ((virt0 & 67) << 1);
        primaryCounter = sum % 128;
        int parity = sum % 2;
        byte[] token = thiz.tableB;

        byte[] bb = BitOps2.cloneBytes(token);
        int virt1 = secondaryCounter;
        int common = virt1 & 109;
        // next is secondaryCounter + 109, re-read from the unchanged counter. An even counter
        // gives an odd next, for example 109 from 0, which returns bb and keeps primaryCounter
        // odd.
        int next = common + (virt1 ^ 109 | common);
        primaryCounter = next % 128;

        if ((next % 2 == 0 ? 1 : 0) == 0) {
            return bb;
        }
        throw new NullPointerException();
    }




    public ByteTableHolder(
            StringDecoder16 key, byte[] tableA, byte[] tableB, byte[] tableC, byte[] tableD
    )
    {
        super(true, key);
        // The fields keep the BitOps2.cloneBytes result, not the caller's arrays, and each reader
        // passes the field through that call again before returning it.
        this.tableA = BitOps2.cloneBytes(tableA);
        this.tableB = BitOps2.cloneBytes(tableB);
        this.tableC = BitOps2.cloneBytes(tableC);
        this.tableD = BitOps2.cloneBytes(tableD);


    }

}
