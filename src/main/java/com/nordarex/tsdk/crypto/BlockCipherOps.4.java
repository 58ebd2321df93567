package com.nordarex.tsdk.crypto;

/**
 * Static routines on int arrays. Each wrapper forwards its arguments to dispatch with a fixed
 * constant pair, so wrappers that share a pair reach the same routine.
 */
public abstract class BlockCipherOps
{
    private static int savedCounter;
    private static int counter = 1;

    private static java.lang.Object gateCheck(java.lang.Object[] args) {
        int[] a = (int[]) args[0];
        int c = counter;
        // This equals c + 53, because (a|b)*2 - (a^b) == a + b. Only the parity of i picks the
        // branch below.
        int i = ((c|0x35)<<1) - (c^0x35);
        savedCounter = i % 128;
        // This uses the same dispatch pair as readValue.
        int v = (int) dispatch(new Object[]{a}, 733233819, -733233808, (int)System.currentTimeMillis());
        if (i % 2 == 0 ? v != 0 : v != 1)
        {
            int s = savedCounter;
            int r = (s^0x35) + ((s&0x35)<<1);
            counter = r % 128;
            return r % 2 != 0;
        }
        int w = counter + 87;
        savedCounter = w % 128;
        if (w % 2 == 0)
        {
            return Boolean.FALSE;
        }
        throw null;
    }

    private static java.lang.Object newLimbs(java.lang.Object[] args) {
        int c = savedCounter;
        int i = ((c|0x19)<<1) - (c^0x19);
        counter = i % 128;
        // Sixteen limbs, which Java array creation fills with zeros.
        int[] z = new int[16];
        // This equals c + 57, so the exception is thrown exactly when savedCounter was odd.
        int k = ((c & ~0x39) | (~c & 0x39)) + ((c & 0x39) << 1);
        counter = k % 128;
        if (k % 2 == 0)
        {
            throw new ArithmeticException("/ by zero");
        }
        return z;
    }

    // Multiplies the 16 28-bit limbs of args[0] by 39081 into args[1],
    // folding the carry out of the top limb back into limbs 0 and 8.
    private static java.lang.Object reduceLimbs(java.lang.Object[] args) {
        int[] f0 = (int[]) args[0];
        int[] r = (int[]) args[1];
        int v = counter;
        int x = (v & ~0x1b) | (~v & 0x1b);
        int x2 = (v & 0x1b) << 1;
        // x + x2 is v + 27, so this stores (v + 27) % 128.
        savedCounter = (((x | x2) << 1) - (x ^ x2)) % 128;
        // Every limb is read before any write, so r may be the same array as f0.
        int t0 = f0[0];
        int t1 = f0[1];
        int t2 = f0[2];
        int t3 = f0[3];
        int t4 = f0[4];
        int t5 = f0[5];
        int t6 = f0[6];
        int t7 = f0[7];
        int t8 = f0[8];
        int t9 = f0[9];
        int t10 = f0[10];
        int t11 = f0[11];
        int t12 = f0[12];
        int t13 = f0[13];
        int t14 = f0[14];
        int t15 = f0[15];
        // Each product fits a long, since any int times 39081 is below 2^47.
        long s = t13 * 39081L;
        long i = t9 * 39081L;
        int q0 = (int) s & 0xFFFFFFF;
        long b = t5 * 39081L;
        int u0 = (int) i & 0xFFFFFFF;
        long k = t1 * 39081L;
        int w0 = (int) b & 0xFFFFFFF;
        int x0 = (int) k & 0xFFFFFFF;
        // Carries run in four chains that start at limbs 1, 5, 9 and 13. For example, t1 = 10000
        // gives k = 390810000, whose low 28 bits are 122374544, with a carry of 1 into limb 2.
        long m = (k >>> 28) + t2 * 39081L;
        r[2] = (int) m & 0xFFFFFFF;
        long n = (b >>> 28) + t6 * 39081L;
        r[6] = (int) n & 0xFFFFFFF;
        long o = (i >>> 28) + t10 * 39081L;
        r[10] = (int) o & 0xFFFFFFF;
        long p = (s >>> 28) + t14 * 39081L;
        r[14] = (int) p & 0xFFFFFFF;
        long q = (m >>> 28) + t3 * 39081L;
        r[3] = (int) q & 0xFFFFFFF;
        long l = (n >>> 28) + t7 * 39081L;
        r[7] = (int) l & 0xFFFFFFF;
        long j = (o >>> 28) + t11 * 39081L;
        r[11] = (int) j & 0xFFFFFFF;
        long h = (p >>> 28) + t15 * 39081L;
        r[15] = (int) h & 0xFFFFFFF;
        long g = h >>> 28;
        long e = (q >>> 28) + t4 * 39081L;
        r[4] = (int) e & 0xFFFFFFF;
        // The top carry g enters limb 8 here and limb 0 further down.
        long c = (l >>> 28) + g + t8 * 39081L;
        r[8] = (int) c & 0xFFFFFFF;
        long d = c >>> 28;
        long a = (j >>> 28) + t12 * 39081L;
        r[12] = (int) a & 0xFFFFFFF;
        long z = a >>> 28;
        long y = g + t0 * 39081L;
        r[0] = (int) y & 0xFFFFFFF;
        // Limbs 1, 5, 9 and 13 take their final carry without masking, so they may exceed 28 bits.
        r[1] = x0 + (int) (y >>> 28);
        r[5] = w0 + (int) (e >>> 28);
        r[9] = u0 + (int) d;
        r[13] = q0 + (int) z;
        // This equals v + 83. Its parity alone decides between returning null and throw null,
        // which raises NullPointerException.
        int o1 = (v & 0x54) + (v | 0x54) - 1;
        savedCounter = o1 % 128;
        if (o1 % 2 == 0)
        {
            return null;
        }
        throw null;
    }

    private static java.lang.Object copyLimbs(java.lang.Object[] args) {
        int[] f0 = (int[]) args[0];
        int[] r = (int[]) args[1];
        int s = savedCounter;
        int o0 = s & 0x3F;
        // This equals s + 63, since (s^0x3F)|(s&0x3F) is s|0x3F.
        int c = o0 + ((s ^ 0x3F) | o0);
        counter = c % 128;
        if (c % 2 != 0)
        {
            // The pairs match newBuffer and mixThree, so a fresh buffer is passed along with f0
            // and r.
            dispatch(new Object[]{(int[]) dispatch(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis()), f0, r}, 399073112, -399073110, (int)System.currentTimeMillis());
            int v = counter;
            int m = v & 0x2d;
            int n = (v | 0x2d) & ~m;
            int k = m << 1;
            // n + k is v + 45, so this stores (v + 45) % 128.
            int w = (n ^ k) + ((n & k) << 1);
            savedCounter = w % 128;
            if (w % 2 == 0)
            {
                return null;
            }
            throw null;
        }
        dispatch(new Object[]{(int[]) dispatch(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis()), f0, r}, 399073112, -399073110, (int)System.currentTimeMillis());
        throw null;
    }

    private static void mixThree(int[] a, int[] b, int[] y)
    {
        dispatch(new Object[]{a, b, y}, 399073112, -399073110, (int)System.currentTimeMillis());
    }

    public static boolean checkThree(int[] a, int[] b, int[] y)
    {
        return (Boolean) dispatch(new Object[]{a, b, y}, -1541167446, 1541167465, (int)System.currentTimeMillis());
    }

    private static void putWithValue(int[] z, int x, int[] v)
    {
        // The int argument goes in the last slot instead of the clock, as in the other wrappers
        // that take an int.
        dispatch(new Object[]{z, x, v}, 10921761, -10921744, x);
    }

    public static void mixTwo(int[] x, int[] c)
    {
        dispatch(new Object[]{x, c}, -1610096567, 1610096576, (int)System.currentTimeMillis());
    }

    private static void putValue(int[] a, int v)
    {
        dispatch(new Object[]{a, v}, -1278535435, 1278535455, v);
    }

    private static void mixPair(int[] v, int[] r)
    {
        dispatch(new Object[]{v, r}, -1756678452, 1756678468, (int)System.currentTimeMillis());
    }

    public static void clearArray(int[] k)
    {
        dispatch(new Object[]{k}, 608823317, -608823313, (int)System.currentTimeMillis());
    }

    public static void copyPair(int[] b, int[] p)
    {
        dispatch(new Object[]{b, p}, 1930389704, -1930389704, (int)System.currentTimeMillis());
    }

    private static void addThree(int[] f1, int[] f2, int[] y)
    {
        dispatch(new Object[]{f1, f2, y}, 523572158, -523572136, (int)System.currentTimeMillis());
    }

    public static void foldPair(int[] h, int[] q)
    {
        dispatch(new Object[]{h, q}, -2090812605, 2090812606, (int)System.currentTimeMillis());
    }

    public static boolean isZero(int[] z)
    {
        return (Boolean) dispatch(new Object[]{z}, 763945410, -763945403, (int)System.currentTimeMillis());
    }

    private static int readValue(int[] a)
    {
        return (int) dispatch(new Object[]{a}, 733233819, -733233808, (int)System.currentTimeMillis());
    }

    private static void putBytes(int[] u, int n, byte[] b, int j)
    {
        dispatch(new Object[]{u, n, b, j}, -2036271890, 2036271895, n);
    }

    private static void putByteAt(int v, byte[] a, int h)
    {
        dispatch(new Object[]{v, a, h}, 885103228, -885103216, v);
    }

    private static void putByteSlot(int w, byte[] b, int h)
    {
        dispatch(new Object[]{w, b, h}, 275223369, -275223361, w);
    }

    public static void mixBytes(int[] k, byte[] d, int j)
    {
        dispatch(new Object[]{k, d, j}, 1516060044, -1516060023, j);
    }

    private static void fillBytes(byte[] x, int j, int[] c, int l)
    {
        dispatch(new Object[]{x, j, c, l}, 485872810, -485872796, j);
    }

    private static int readByte(byte[] b, int i)
    {
        return (int) dispatch(new Object[]{b, i}, 1855065900, -1855065882, i);
    }

    private static int readIndex(byte[] y, int i)
    {
        return (int) dispatch(new Object[]{y, i}, 1349121503, -1349121490, i);
    }

    public static void loadBytes(byte[] b, int[] a)
    {
        dispatch(new Object[]{b, a}, 1631457778, -1631457772, (int)System.currentTimeMillis());
    }
    public static int[] newBuffer() {
        return (int[]) dispatch(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis());
    }
    public static void copyWithCount(int[] s, int[] d, int c) {
        dispatch(new Object[]{s, d, c}, 354926651, -354926641, c);
    }
    public static void clearBuffer(int[] b) {
        dispatch(new Object[]{b}, -2027960839, 2027960854, (int)System.currentTimeMillis());
    }

    protected BlockCipherOps() {}
}
