/*
 * Provides a digest built on KeccakSponge. Its output path runs read, dispatch, dispatchDecrypt,
 * doFinal and writeBytes in that order: it squeezes a capacity-sized amount into a caller buffer
 * and then resets. It also rebuilds strings at run time, for name() and for the size-check error
 * message. Four static counters, stateA to stateD, are shared by all instances and the static
 * helpers; a call adds a constant, keeps the remainder mod 128, and often branches on its parity.
 * decodeString calls helper methods through reflection, cached in ReflectionCache.methods under
 * integer keys, and forms characters as running sums over byteTable or shortTable.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecryptor5 extends KeccakSponge implements ByteWriter {
    /**
     * Delta bytes that unpack subtracts in turn, starting at index seedC * 3 + 4; initTables sets
     * it to an empty, non-null array.
     */
    private static byte[] nameTable;
    private static int nameSeed;
    /**
     * 16-bit source that decodeString uses when byteTable is null, for both the string length and
     * its characters; each entry is XORed with the same 64-bit constant before use.
     */
    private static short[] shortTable;
    /**
     * Rolling counters shared by every instance: a method adds a constant to one, stores the
     * remainder mod 128 in another, and may branch on its parity; for example, stateC 0 plus 107
     * in createState gives stateD 107.
     */
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;
    /**
     * XORed with the 64-bit constant to shift table indexes and lengths in decodeString; keyB and
     * keyA are also the second argument of the cached two-int reflective call.
     */
    private static int keyA;
    private static int keyB;
    private static int keyC;
    /**
     * Byte source for decodeString; when it is non-null it takes precedence over shortTable.
     */
    private static byte[] byteTable;

    static {
        // Runs first so that nameTable is set before any decode can reach unpack.
        StringDecryptor5.initTables();
        stateA = 0;
        stateB = 1;
        stateC = 0;
        stateD = 1;
        keyA = 1516046019;
        keyB = 71961192;
        keyC = -1765510485;
        byteTable = new byte[]{};
    }

    // Entry point used for indirect calls; the trailing ints are ignored.
    public static Object dispatch(Object[] p, int code1, int code2, int code3) {
        // The array is passed on whole; dispatchDecrypt reads p[0] as the digest, p[1] as the
        // buffer and p[2] as the int position.
        return StringDecryptor5.dispatchDecrypt(p);
    }

    // Decodes an obfuscated string into out[0], resolving helper methods reflectively.
    private static void decodeString(byte key, int keyAdj, int key1Adj, int key2Adj, short key3Adj, Object[] out) {
        // Any Throwable from the reflective steps is stored in error and breaks out of the
        // labelled block, so out[0] is never set on failure.
        try {
            // Carries index, current and previous characters and the loop counter between this
            // method and the reflective helper called later.
            CipherState cursor = new CipherState();
            StringBuilder sb = new StringBuilder();
            int keyBValue = StringDecryptor5.keyB;
            Throwable error;
            failed: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = keyBValue;
                    args[0] = keyAdj;
                    Map methods = ReflectionCache.methods;
                    // Cached under 1450409688, so the class is loaded and the name rebuilt only on
                    // the first call; the index lookup further down reuses the same key and
                    // signature.
                    Object method = methods.get(1450409688);
                    if (method == null) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        // Each loadClass argument is a constant nudged by a platform query, either
                        // folded to -1, 0 or 1 by sign comparisons or shifted right by 16.
                        Class type = (Class) ReflectionCache.loadClass(68
                                - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                + 38943), 829 - (ViewConfiguration.getPressedStateDuration() >> 16));
                        byte seed = (byte) 0;
                        byte seedB = (byte) seed;
                        Object[] name = new Object[1];
                        // With all seeds 0 and nameTable non-null, unpack makes a one-byte name
                        // from seedB * 3 + 102 alone and never reads the table.
                        StringDecryptor5.unpack(seed, seedB, (byte) seedB, name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod(methodName, types);
                        methods.put(1450409688, method);
                    }
                    // The value is used as the length, except that -1 selects the indirect path,
                    // where the length is read from a table.
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break failed;
                }
                int indirect;
                if (length == -1) {
                    indirect = 1;
                } else {
                    indirect = 0;
                }
                // The inverted test enters this block exactly when indirect is 1, that is, when
                // the helper returned -1.
                if ((indirect != 0 ? 0 : 1) == 0) {
                    byte[] table = StringDecryptor5.byteTable;
                    if (table != null) {
                        int counter = stateB + 121;
                        stateA = counter % 128;
                        int parity = counter % 2;
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        // Each byte is replaced by the result of a second cached helper that takes
                        // it as an int; a failure on any byte aborts the whole decode.
                        for (int j = 0; j < tableLength; j++) {
                            byte value = table[j];
                            byte transformed;
                            try {
                                Object[] args = {(int) value};
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(41066018);
                                if (method == null) {
                                    int classId = 27 - TextUtils.getCapsMode("", 0, 0);
                                    long uptime = SystemClock.uptimeMillis();
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class type = (Class) ReflectionCache.loadClass(classId,
                                            (char) (52539 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
                                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 2165);
                                    byte seed = (byte) 0;
                                    byte seedB = (byte) (seed + 1);
                                    Object[] name = new Object[1];
                                    // Seeds 0, 1, 0 still give size 1, but target is 1 * 3 + 102 =
                                    // 105, so this name differs from the first one.
                                    StringDecryptor5.unpack(seed, seedB, (byte) (seedB - 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methods.put(41066018, method);
                                }
                                transformed = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break failed;
                            }
                            decoded[j] = transformed;
                        }
                        // Only the local reference is replaced; byteTable itself is left as it
                        // was.
                        table = decoded;
                    }
                    if (table != null) {
                        int counter = stateA + 39;
                        stateB = counter % 128;
                        int parity = counter % 2;
                        byte[] source = StringDecryptor5.byteTable;
                        int keyAValue = StringDecryptor5.keyA;
                        int index;
                        try {
                            Object[] args = new Object[2];
                            args[1] = keyAValue;
                            args[0] = key2Adj;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1450409688);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() >> 16)
                                        + 67, (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 38944),
                                        Color.blue(0) + 829);
                                byte seed = (byte) 0;
                                byte seedB = (byte) seed;
                                Object[] name = new Object[1];
                                StringDecryptor5.unpack(seed, seedB, (byte) seedB, name);
                                String methodName = (String) name[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod(methodName, types);
                                methods.put(1450409688, method);
                            }
                            index = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failed;
                        }
                        // The byte is XORed, truncated, offset by keyB XORed the same way and
                        // truncated again, so the length lies in -128 to 127.
                        length = (byte) ((byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecryptor5.keyB ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Without byteTable, the length comes from shortTable at key2Adj plus the
                        // XORed keyA and is truncated to a short.
                        length = (short) ((short) (int) (shortTable[key2Adj
                                + (int) (StringDecryptor5.keyA ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (StringDecryptor5.keyB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less skips straight to storing the empty builder, so out[0]
                // becomes "".
                if ((length > 0 ? 1 : 0) != 0) {
                    // Characters after the first are read backwards from here, because the loop
                    // post-decrements cursor.index.
                    int start = key2Adj + length - 2 + (int) (StringDecryptor5.keyA ^ 0xf0a445a3044a0a79L);
                    int extra;
                    // On the indirect path the start moves up by one when stateA + 115 is odd;
                    // with stateA 0 that is 115, so extra is 1.
                    if (indirect != 0) {
                        int counter = stateA + 115;
                        stateB = counter % 128;
                        if (counter % 2 != 0) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }
                    } else {
                        extra = 0;
                    }
                    cursor.index = start + extra;
                    int keyCValue = StringDecryptor5.keyC;
                    Object result;
                    try {
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = keyCValue;
                        args[1] = key1Adj;
                        args[0] = cursor;
                        Map methods = ReflectionCache.methods;
                        // The helper receives cursor, key1Adj, keyC and sb; its result is cast to
                        // StringBuilder and given cursor.current, which then seeds the running sum
                        // through cursor.previous.
                        Object method = methods.get(1865008631);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() >> 16)
                                    + 41, (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                                    KeyEvent.normalizeMetaState(0) + 182);
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = type.getMethod("", types);
                            methods.put(1865008631, method);
                        }
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break failed;
                    }
                    ((StringBuilder) result).append(cursor.current);
                    cursor.previous = cursor.current;
                    byte[] table = StringDecryptor5.byteTable;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        // The 48/56 ternary reduces to j < tableLength; each byte is XORed with
                        // the 64-bit constant.
                        for (int j = 0; (j < tableLength ? 48 : 56) != 56; j++) {
                            decoded[j] = (byte) (int) (table[j] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    int useBytes;
                    // The XORed copy only chooses the source; the loop below reads
                    // StringDecryptor5.byteTable directly and applies the XOR itself.
                    if (table != null) {
                        int counter = stateA + 93;
                        stateB = counter % 128;
                        int parity = counter % 2;
                        useBytes = 1;
                    } else {
                        useBytes = 0;
                    }
                    // Starts at 1 because the first character was already added, so the loop
                    // appends length - 1 more.
                    cursor.counter = 1;
                    while ((cursor.counter < length ? 1 : 0) != 0) {
                        if (useBytes != 0) {
                            int counter = stateA + 47;
                            stateB = counter % 128;
                            int parity = counter % 2;
                            byte value = (byte) (int) (StringDecryptor5.byteTable[cursor.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus (value + key3Adj) XOR key,
                            // wrapped to 16 bits by the char cast; for example, previous 97, value
                            // 5, key3Adj 0 and key 0 give 102.
                            cursor.current = (char) (cursor.previous + ((byte) (value + key3Adj) ^ key));
                        } else {
                            short value = (short) (int) (shortTable[cursor.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            cursor.current = (char) (cursor.previous + ((short) (value + key3Adj) ^ key));
                        }
                        sb.append(cursor.current);
                        cursor.previous = cursor.current;
                        cursor.counter++;
                    }
                }
                out[0] = sb.toString();
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the
            // wrapped cause is thrown when there is one.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Calls doFinal with capacity() as the count, and capacity() is evaluated first: with stateD 1
     * the counter is 70, which is even, so the result is returned; capacity then takes stateC from
     * 70 to 155, which is odd and gives bitLength / 4, and leaves stateC at 0, so doFinal sees 79.
     */
    private static Object dispatchDecrypt(Object[] p) {
        StringDecryptor5 digest = (StringDecryptor5) p[0];
        byte[] data = (byte[]) p[1];
        int value = ((Number) p[2]).intValue();
        int counter = stateD + 69;
        stateC = counter % 128;
        if ((counter % 2 == 0 ? 1 : 0) == 1) {
            return digest.doFinal(data, value, digest.capacity());
        }
        digest.doFinal(data, value, digest.capacity());
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds the state through DigestFactory.dispatch with this and config; the last int is the
     * low 32 bits of the current time. With stateC 0, stateD becomes 107 and next is 216, which is
     * even, so the state is returned.
     */
    @Override
    protected final DigestState createState() {
        int counter = stateC + 107;
        stateD = counter % 128;
        int parity = counter % 2;
        DigestState state = (DigestState) DigestFactory.dispatch(new Object[]{this, config}, -35436254,
                35436255, (int) System.currentTimeMillis());
        int next = stateD + 109;
        stateC = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            return state;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Unless finished is set, putBits(15, 4) runs first; squeeze then gets isPrimary times 8,
     * widened to long before the shift. The count comes back unchanged, so 32 requests 256.
     */
    private int writeBytes(byte[] data, int value, int isPrimary) {
        if ((!finished ? 65 : 95) != 95) {
            putBits(15, 4);
            int counter = stateD + 21;
            stateC = counter % 128;
            int parity = counter % 2;
        }
        squeeze(data, value, (long) isPrimary << 3);
        int counter = stateC + 63;
        stateD = counter % 128;
        int parity = counter % 2;
        return isPrimary;
    }

    /**
     * reset follows the write on both branches; with stateC 0 the counter is 79, which is odd, so
     * the count from writeBytes is returned.
     */
    @Override
    public final int doFinal(byte[] data, int value, int isPrimary) {
        int counter = stateC + 79;
        stateD = counter % 128;
        if ((counter % 2 == 0 ? 1 : 0) != 1) {
            int result = this.writeBytes(data, value, isPrimary);
            this.reset();
            return result;
        }
        this.writeBytes(data, value, isPrimary);
        this.reset();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * keyLen becomes the second argument to squeeze, and the value returned is the
     * capacity-derived count, not keyLen.
     */
    @Override
    public final int read(byte[] outKey, int keyLen) {
        return ((Integer) StringDecryptor5.dispatch(new Object[]{this, outKey, Integer.valueOf(keyLen)}, 783334541,
                -783334541, keyLen)).intValue();
    }

    /**
     * An odd counter gives bitLength / 4 (128 gives 32, 256 gives 64) and an even one gives
     * bitLength + 3; with stateC 0 the counter is 85, which is odd.
     */
    @Override
    public final int capacity() {
        int counter = stateC + 85;
        int next = counter % 128;
        stateD = next;
        int size = (counter % 2 == 0 ? 21 : 75) != 21 ? this.bitLength / 4 : this.bitLength + 3;
        next += 101;
        stateC = next % 128;
        int parity = next % 2;
        return size;
    }

    /**
     * The decoded text is interned and followed by bitLength; View.resolveSizeAndState(0, 0, 0)
     * returns 0, so key1Adj is 1836156801 and key3Adj is 0.
     */
    @Override
    public final String name() {
        StringBuilder sb = new StringBuilder();
        float maxVolume = AudioTrack.getMaxVolume();
        byte key = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
        int keyAdj = (KeyEvent.getMaxKeyCode() >> 16) - 18;
        int key1Adj = View.resolveSizeAndState(0, 0, 0) + 1836156801;
        int key2Adj = -1578568852 - ((android.os.Process.getThreadPriority(0) + 20) >> 6);
        short key3Adj = (short) View.resolveSizeAndState(0, 0, 0);
        Object[] v0 = new Object[1];
        StringDecryptor5.decodeString(key, keyAdj, key1Adj, key2Adj, key3Adj, v0);
        String result = sb.append(((String) v0[0]).intern()).append(this.bitLength).toString();
        int counter = stateC + 49;
        stateD = counter % 128;
        int parity = counter % 2;
        return result;
    }

    /**
     * validateSize runs as the super argument, so a rejected rate throws before the superclass
     * constructor body.
     */
    public StringDecryptor5(int rate) {
        super(StringDecryptor5.validateSize(rate), DigestConfig.DEFAULT);
    }

    public StringDecryptor5() {
        this(128);
    }

    /**
     * On the even branch only 128 or 256 pass; with stateD 1 the counter is 102, which is even. A
     * rejected rate gets a message made of a decoded prefix, the rate and a decoded suffix.
     */
    private static int validateSize(int rate) {
        int current = StringDecryptor5.stateD;
        int counter = current + 101;
        stateC = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) != 0) {
            if (rate != 128 && rate != 256) {
                StringBuilder sb = new StringBuilder();
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                byte key = (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1);
                int keyAdj = (ViewConfiguration.getLongPressTimeout() >> 16) - 18;
                int key1Adj = 1836156757 - (ViewConfiguration.getScrollBarSize() >> 8);
                int key2Adj = View.getDefaultSize(0, 0) - 1578568890;
                short key3Adj = (short) (-1 - TextUtils.indexOf("", '0', 0, 0));
                Object[] prefix = new Object[1];
                StringDecryptor5.decodeString(key, keyAdj, key1Adj, key2Adj, key3Adj, prefix);
                StringBuilder message = sb.append(((String) prefix[0]).intern()).append(rate);
                byte suffixKey = (byte) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
                int suffixKeyAdj = -19 - (byte) KeyEvent.getModifierMetaStateMask();
                int suffixKey1Adj = android.os.Process.getGidForName("") + 1836156751;
                int suffixKey2Adj = View.resolveSizeAndState(0, 0, 0) - 1578568876;
                float length = PointF.length(0.0F, 0.0F);
                short suffixKey3Adj = (short) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                Object[] suffix = new Object[1];
                StringDecryptor5.decodeString(suffixKey, suffixKeyAdj, suffixKey1Adj, suffixKey2Adj, suffixKey3Adj,
                        suffix);
                String text = message.append(((String) suffix[0]).intern()).toString();
                throw new IllegalArgumentException(text);
            }
            // current still holds the old stateD, so with stateD 1 this leaves stateC at 76.
            current += 75;
            stateC = current % 128;
            int parity = current % 2;
            return rate;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rebuilds a short string from nameTable into out[0].
    private static void unpack(short seedA, int seedB, short seedC, Object[] out) {
        // The first byte is seedB * 3 + 102, and each later byte is the previous one minus the
        // next nameTable entry, wrapped by the byte cast.
        int target = seedB * 3 + 102;
        // seedA * 2 + 1 bytes in all; seedA 1 gives three bytes: target, then target - t[c], then
        // target - t[c] - t[c + 1].
        int size = seedA * 2 + 1;
        byte[] table = StringDecryptor5.nameTable;
        int count = seedC * 3 + 4;
        byte[] bytes = new byte[size];
        int running = size - 1;
        done: {
            int delta;
            int index;
            int end;
            if (table == null) {
                delta = target;
                index = 0;
                end = running;
            } else {
                int first = 0;
                bytes[first] = (byte) target;
                index = first + 1;
                if (first == running) {
                    break done;
                }
                // The first delta is read before the loop pre-increments count, so deltas come
                // from consecutive entries starting at seedC * 3 + 4.
                delta = table[count];
                end = running;
                running = target;
            }
            while (true) {
                count++;
                int position = index;
                running += -delta;
                bytes[position] = (byte) running;
                index = position + 1;
                if (position == end) {
                    break;
                }
                delta = table[count];
            }
        }
        // The hibyte constructor with 0 maps each byte to a char from 0 to 255.
        out[0] = new String(bytes, 0);
    }

    /**
     * Called at the top of the static initializer, before the counters and keys are assigned.
     */
    static void initTables() {
        StringDecryptor5.nameTable = new byte[]{};
        StringDecryptor5.nameSeed = 205;
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as it is; the RuntimeException
     * return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
