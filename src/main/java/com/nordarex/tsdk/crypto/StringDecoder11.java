/*
 * Computes an HMAC-style keyed digest over a ByteSink2 channel, and decodes at class load the
 * channel names that feed its block-size table. The constructor takes the block size from the
 * channel: an Encoder reports its own, and other channels are looked up by name in that table.
 * bind derives the key from a ByteChunk and builds the inner and outer pads. write and put stream
 * message bytes into the channel. transfer then finishes the inner hash, hashes the outer pad with
 * it, writes the tag and puts the channel back in its keyed start state. Calls must run in that
 * order: construct, bind, write or put, transfer. Most methods also step the static counters
 * counterA, counterB, flagA and flagB.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.util.Memoable;

/**
 * Keeps one key's pads, the channel's block and digest sizes, and optional channel snapshots, so
 * one instance can produce tags for many messages after a single bind.
 */
public final class StringDecoder11 {

    /**
     * Step table that unmaskName subtracts from byte to byte. initConstants assigns it before any
     * name is built.
     */
    private static byte[] key;
    private static int seed;
    /**
     * Mixed with a fixed constant to form the CharCipher key in decodeName, and passed unchanged
     * as the third argument of the per-character method.
     */
    private static long longKey;
    /**
     * Passed with start to the modulus-style reflective call in decodeText, and XORed with a
     * constant to offset indexes into table.
     */
    private static int mask;
    /**
     * Second argument of decodeText's first reflective call. Its XOR with the constant is also
     * added into the recomputed character count.
     */
    private static int offset;
    /**
     * Short-valued source that decodeText walks when data is null.
     */
    private static short[] table;
    /**
     * Byte source for decodeText. While it is non-null, the byte path is taken instead of table.
     */
    private static byte[] data;
    /**
     * Passed to the reflective method that sets up the first decoded character and returns the
     * builder.
     */
    private static int salt;
    /**
     * Maps interned decoded channel names to Integer block sizes. It is filled only in the static
     * initializer and read by sizeOf.
     */
    private static Hashtable cache;

    /**
     * Digest channel that every hashing step resets, writes to, snapshots or reads from.
     */
    private ByteSink2 ch;
    /**
     * Holds size bytes. It is the zero-padded key XORed with 0x36, and transfer rewrites it when
     * no snapshot exists.
     */
    private byte[] inputPad;
    /**
     * Holds size + digestSize bytes. The first size bytes are the outer pad, and the tail briefly
     * holds the inner digest during transfer.
     */
    private byte[] outputBuf;
    /**
     * Digest length from channel.capacity(), which is also the length of the inner digest appended
     * after the outer pad.
     */
    private int digestSize;
    private int size;
    /**
     * Snapshot of the channel right after the inner pad was written. It is set only when the
     * channel implements Memoable.
     */
    private Memoable na;
    /**
     * Copy of the channel that has absorbed the outer pad. transfer restores from it instead of
     * rewriting that pad.
     */
    private Memoable nb;
    /**
     * The four counters are updated modulo 128, and the parity of the sums picks between branches
     * in several methods. They are static and shared by all instances.
     */
    private static int counterB;
    private static int counterA;
    private static int flagA;
    private static int flagB;

    /**
     * The three int arguments are ignored. args must hold the instance at index 0 and a ByteChunk
     * host at index 1, which handle casts.
     */
    public static Object dispatch(Object[] args, int arg1, int arg2, int arg3) {
        return handle(args);
    }

    /**
     * Builds a string from source through CharCipher, then replaces each character from index 4
     * onward using a cached reflective method. That method receives the char XORed with one of the
     * first four chars, its position past the prefix, and longKey. The four-char prefix is dropped
     * from the result, which goes to out[0]. Any failure is unwrapped and rethrown unchecked.
     */
    private static void decodeName(String source, int seedValue, Object[] out) {
        try {
            Object obj;
            if ((source != null ? 54 : 51) != 51) {
                int t1 = counterA + 41; counterB = t1 % 128; int t2 = t1 % 2;
                obj = source.toCharArray();
            } else {
                obj = source;
            }
            char[] chars = (char[]) obj;
            CharCipher cipher = new CharCipher();
            // The key is longKey XOR the constant, and seedValue selects the transform's variant.
            // Positions 0 to 3 of the result act only as a rolling key for later positions.
            char[] decoded = CharCipher.transform(longKey ^ 0x25344a1df206043bL, chars, seedValue);
            // Processing starts past the four-char prefix.
            cipher.offset = 4;
            Throwable caught;
            while (true) {
                // cipher.offset is reread on each pass. The second reflective call, which receives
                // cipher, is the only step here that can move it forward.
                int index12 = cipher.offset;
                // At the end, the output has decoded.length - 4 chars. For example, 10 decoded
                // chars yield a 6-char string.
                if ((index12 < decoded.length ? 48 : 36) != 48) {
                    out[0] = new String(decoded, 4, decoded.length - 4);
                    return;
                }
                int t1 = counterA + 125; counterB = t1 % 128; int t2 = t1 % 2;
                int index2 = cipher.index = index12 - 4;
                // Example: at offset 6 the char is XORed with decoded[2] (6 % 4), and position
                // becomes 2.
                long mixed = decoded[index12] ^ decoded[index12 % 4];
                long position = index2;
                long key = longKey;
                Map cache;
                char value;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = position;
                    args[0] = mixed;
                    cache = Reflector.methodCache;
                    // The first call resolves the class and method name and stores the Method
                    // under this integer key in Reflector.methodCache, which decodeText also uses.
                    // Later calls reuse the stored Method.
                    Object entry = cache.get(-45983516);
                    if (entry == null) {
                        long t7 = ViewConfiguration.getGlobalActionKeyTimeout();
                        Class cls = (Class) Reflector.loadClass(36 - (t7 < 0L ? -1 : t7 == 0L ? 0 : 1), (char) ((KeyEvent.getMaxKeyCode() >> 16) + 54922), TextUtils.indexOf("", "", 0) + 2693);
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] outArgs = new Object[1];
                        unmaskName(zero, zeroCopy, (byte) zeroCopy, outArgs);
                        String methodName = (String) outArgs[0];
                        Class[] types = new Class[3];
                        Class classLong = Long.TYPE;
                        types[0] = classLong;
                        types[1] = classLong;
                        types[2] = classLong;
                        // Parameter types are three longs, matching the order mixed, position, key
                        // in args.
                        Method method = cls.getMethod(methodName, types);
                        entry = method;
                        cache.put(-45983516, method);
                    }
                    Method method = (Method) entry;
                    // The returned Character overwrites the char in place, so later passes see the
                    // replaced value.
                    value = (Character) method.invoke(null, args);
                } catch (Throwable e) {
                    caught = e;
                    break;
                }
                decoded[index12] = value;
                try {
                    Object[] appendArgs = new Object[2];
                    appendArgs[1] = cipher;
                    appendArgs[0] = cipher;
                    // Looked up in cache, the same map fetched above, under its own integer key
                    // with two Object parameters.
                    Object m = cache.get(2129558084);
                    if (m == null) {
                        long t9 = SystemClock.elapsedRealtimeNanos();
                        m = ((Class) Reflector.loadClass(52 - (t9 < 0L ? -1 : t9 == 0L ? 0 : 1), (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16), Color.red(0) + 92)).getMethod("", Object.class, Object.class);
                        cache.put(2129558084, m);
                    }
                    ((Method) m).invoke(null, appendArgs);
                } catch (Throwable e) {
                    caught = e;
                    break;
                }
            }
            // Method.invoke wraps a callee's exception in InvocationTargetException. Rethrowing
            // the cause shows the caller the original exception.
            Throwable cause = caught.getCause();
            if (cause != null) {
                throw cause;
            }
            throw caught;
        } catch (Throwable t) {
            // rethrow lets checked throwables escape without a throws clause.
            throw rethrow(t);
        }
    }

    /**
     * Decodes a string of up to seedResult chars into out[0] by running deltas. A reflective call
     * on (hint, offset) gives the count. A result of -1 means the count is recomputed from data or
     * table. The first char comes from a reflective helper, and each later char is the previous
     * char plus a transformed source value, read from the end backwards. A count of zero or less
     * yields an empty string.
     */
    private static void decodeText(byte seedByte, int hint, int length, int start, short stepArg, Object[] out) {
        try {
            Cursor cursor = new Cursor();
            StringBuilder builder = new StringBuilder();
            // The static offset is captured once, so this call's first reflective lookup sees one
            // value.
            int currentOffset = offset;
            Throwable caught;
            l1: {
                int seedResult;
                int br;
                try {
                    Object[] args1 = new Object[2];
                    args1[1] = currentOffset;
                    args1[0] = hint;
                    Map cache = Reflector.methodCache;
                    Object m = cache.get(1450409688);
                    if (m == null) {
                        int t8 = 67 - View.MeasureSpec.getMode(0);
                        long t10 = SystemClock.uptimeMillis();
                        Class cls = (Class) Reflector.loadClass(t8, (char) (38945 - (t10 < 0L ? -1 : t10 == 0L ? 0 : 1)), (android.os.Process.myPid() >> 22) + 829);
                        byte b = (byte) 0;
                        Object[] outArgs = new Object[1];
                        unmaskName(b, (byte) (b | 0xb), b, outArgs);
                        String methodName = (String) outArgs[0];
                        Class[] types = new Class[2];
                        Class classInt = Integer.TYPE;
                        types[0] = classInt;
                        types[1] = classInt;
                        m = cls.getMethod(methodName, types);
                        cache.put(1450409688, m);
                    }
                    seedResult = (Integer) ((Method) m).invoke(null, args1);
                    // br is 1 for any result except -1. flip below is therefore true only when the
                    // reflective call returned -1.
                    br = seedResult != -1 ? 1 : 98;
                } catch (Throwable e) {
                    caught = e;
                    break l1;
                }
                boolean flip = br != 1;
                // A -1 result means the count must be rebuilt from the data bytes or from table.
                if ((flip ? 44 : 30) == 44) {
                    int t4 = counterA + 111; counterB = t4 % 128;
                    byte[] localData;
                    l2: {
                        if (t4 % 2 == 0) {
                            localData = data;
                            try {
                                int div = 61 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (localData == null) {
                                break l2;
                            }
                        } else {
                            localData = data;
                            if (localData == null) {
                                break l2;
                            }
                        }
                        // Copies data one byte at a time through a reflective int-to-byte method
                        // cached under 41066018. The copy only decides which branch runs below.
                        int len = localData.length;
                        byte[] copied = new byte[len];
                        int idx = 0;
                        while (idx < len) {
                            int t6 = counterA + 103; counterB = t6 % 128;
                            if ((t6 % 2 == 0 ? 1 : 0) != 1) {
                                byte raw = localData[idx];
                                byte converted;
                                try {
                                    Object[] convArgs = {(int) raw};
                                    Map cache = Reflector.methodCache;
                                    Object convM = cache.get(41066018);
                                    if (convM == null) {
                                        Class cls = (Class) Reflector.loadClass((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 27, (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 52538), 2164 - ExpandableListView.getPackedPositionChild(0L));
                                        byte b = (byte) 0;
                                        Object[] outArgs2 = new Object[1];
                                        unmaskName(b, (byte) (b | 8), b, outArgs2);
                                        String methodName = (String) outArgs2[0];
                                        Class[] types = new Class[1];
                                        types[0] = Integer.TYPE;
                                        convM = cls.getMethod(methodName, types);
                                        cache.put(41066018, convM);
                                    }
                                    Method convMeth = (Method) convM;
                                    converted = (Byte) convMeth.invoke(null, convArgs);
                                } catch (Throwable e) {
                                    caught = e;
                                    break l1;
                                }
                                copied[idx] = converted;
                                idx += 1;
                            } else {
                                byte raw = localData[idx];
                                byte converted;
                                try {
                                    Object[] convArgs = {(int) raw};
                                    Map cache = Reflector.methodCache;
                                    Object convM = cache.get(41066018);
                                    if (convM == null) {
                                        Class cls = (Class) Reflector.loadClass(27 - Color.argb(0, 0, 0, 0), (char) (52538 - Color.argb(0, 0, 0, 0)), 2165 - KeyEvent.normalizeMetaState(0));
                                        byte b = (byte) 0;
                                        Object[] outArgs2 = new Object[1];
                                        unmaskName(b, (byte) (b | 8), b, outArgs2);
                                        String methodName = (String) outArgs2[0];
                                        Class[] types = new Class[1];
                                        types[0] = Integer.TYPE;
                                        convM = cls.getMethod(methodName, types);
                                        cache.put(41066018, convM);
                                    }
                                    Method convMeth = (Method) convM;
                                    converted = (Byte) convMeth.invoke(null, convArgs);
                                } catch (Throwable e) {
                                    caught = e;
                                    break l1;
                                }
                                copied[idx] = converted;
                                idx *= 1;
                            }
                            int t7 = counterA + 21; counterB = t7 % 128;
                            int t8 = t7 % 2;
                        }
                        localData = copied;
                    }
                    // With a byte source, the index comes from the (start, mask) reflective call.
                    // The count is that byte XOR the constant plus offset XOR the constant,
                    // truncated to byte. That bounds it to -128..127, and anything at or below 0
                    // skips decoding.
                    if ((localData != null ? 0 : 1) != 1) {
                        byte[] arr = data;
                        int mod = mask;
                        int idx3;
                        try {
                            Object[] modArgs = new Object[2];
                            modArgs[1] = mod;
                            modArgs[0] = start;
                            Map cache = Reflector.methodCache;
                            Object modM = cache.get(1450409688);
                            if (modM == null) {
                                int t10 = 66 - ImageFormat.getBitsPerPixel(0);
                                char t13 = (char) (ExpandableListView.getPackedPositionType(0L) + 38944);
                                long t14 = ViewConfiguration.getZoomControlsTimeout();
                                Class cls = (Class) Reflector.loadClass(t10, t13, (t14 < 0L ? -1 : t14 == 0L ? 0 : 1) + 828);
                                byte b = (byte) 0;
                                Object[] outArgs3 = new Object[1];
                                unmaskName(b, (byte) (b | 0xb), b, outArgs3);
                                String methodName = (String) outArgs3[0];
                                Class[] types = new Class[2];
                                Class classInt = Integer.TYPE;
                                types[0] = classInt;
                                types[1] = classInt;
                                modM = cls.getMethod(methodName, types);
                                cache.put(1450409688, modM);
                            }
                            Method modMeth = (Method) modM;
                            idx3 = (Integer) modMeth.invoke(null, modArgs);
                        } catch (Throwable e) {
                            caught = e;
                            break l1;
                        }
                        seedResult = (byte) ((byte) (int) (arr[idx3] ^ 0xf0a445a3044a0a79L)
                                + (int) (offset ^ 0xf0a445a3044a0a79L));
                    } else {
                        // With no byte source, the count is read from table at start plus the
                        // masked offset and truncated to short the same way.
                        seedResult = (short) ((short) (int) (table[start + (int) (mask ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (offset ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A non-positive count skips everything and leaves the builder empty.
                if (seedResult > 0) {
                    int t5 = counterB + 71; counterA = t5 % 128;
                    int nibble;
                    // Counter parity picks one of two start-index formulas. Both add 1 when the
                    // count was recomputed.
                    if (t5 % 2 != 0) {
                        int twoStart = start / seedResult - 4 << (int) (mask & 0xf0a445a3044a0a79L);
                        nibble = flip ? 1 : 0;
                        cursor.index = twoStart + nibble;
                    } else {
                        int s5 = start + seedResult - 2 + (int) (0xf0a445a3044a0a79L ^ mask);
                        nibble = flip ? 1 : 0;
                        cursor.index = s5 + nibble;
                    }
                    int curSalt = salt;
                    Object bConsumer;
                    try {
                        // The helper receives cursor, length, salt and builder. It must set
                        // cursor.ch, because the next lines read it as the first char, and it
                        // returns the builder that gets that char.
                        Object[] bargs = new Object[4];
                        bargs[3] = builder;
                        bargs[2] = curSalt;
                        bargs[1] = length;
                        bargs[0] = cursor;
                        Map cache = Reflector.methodCache;
                        Object bM = cache.get(1865008631);
                        if (bM == null) {
                            int t17 = ImageFormat.getBitsPerPixel(0) + 42;
                            char t18 = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                            long t19 = SystemClock.currentThreadTimeMillis();
                            Class cls = (Class) Reflector.loadClass(t17, t18, (t19 < -1L ? -1 : t19 == -1L ? 0 : 1) + 181);
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[1] = Integer.TYPE;
                            types[2] = Integer.TYPE;
                            types[3] = Object.class;
                            bM = cls.getMethod("", types);
                            cache.put(1865008631, bM);
                        }
                        Method bMeth = (Method) bM;
                        bConsumer = bMeth.invoke(null, bargs);
                    } catch (Throwable e) {
                        caught = e;
                        break l1;
                    }
                    char curCh = cursor.ch;
                    ((StringBuilder) bConsumer).append(curCh);
                    char cur2 = cursor.ch;
                    // prev anchors the running delta, so each later char is built relative to this
                    // one.
                    cursor.prev = cur2;
                    byte[] tmp = data;
                    if (tmp != null) {
                        int t14 = counterA + 15; counterB = t14 % 128;
                        int t15 = t14 % 2;
                        int len2 = tmp.length;
                        byte[] dblXor = new byte[len2];
                        int j = 0;
                        while (j < len2) {
                            dblXor[j] = (byte) (tmp[j] ^ 0xf0a445a3044a0a79L);
                            j += 1;
                        }
                        tmp = dblXor;
                    }
                    // flagPresent is true exactly when data is non-null, and it selects byte reads
                    // over table reads in the loop.
                    boolean flagPresent = tmp != null;
                    // pos starts at 1 because the first char is already appended. A count of 5
                    // therefore gives the first char plus 4 loop chars.
                    cursor.pos = 1;
                    while (cursor.pos < seedResult) {
                        int t2 = counterA + 29; counterB = t2 % 128;
                        int shortMask;
                        if (!((t2 % 2 == 0 ? 0 : 1) != 0)) {
                            try {
                                int div = 7 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            // Each read uses cursor.index and then decrements it, so the source is
                            // consumed from higher to lower indexes.
                            if (!flagPresent) {
                                int cur = cursor.index;
                                int ci = cur;
                                cursor.index = ci - 1;
                                int value = table[ci];
                                short t9 = (short) (value ^ 0xf0a445a3044a0a79L);
                                short t10 = (short) (t9 + stepArg);
                                shortMask = seedByte;
                                short t11 = (short) (t10 ^ shortMask);
                                short t12 = (short) cursor.prev;
                                char t13 = (char) (t12 + t11);
                                cursor.ch = t13;
                            } else {
                                int cur = cursor.index;
                                int ci = cur;
                                cursor.index = ci - 1;
                                byte[] d = data;
                                byte rawB = d[ci];
                                byte b1 = (byte) (rawB ^ 0xf0a445a3044a0a79L);
                                byte b2 = (byte) (b1 + stepArg);
                                byte b3 = (byte) (b2 ^ seedByte);
                                int t11 = cursor.prev;
                                char t12 = (char) (t11 + b3);
                                cursor.ch = t12;
                            }
                        } else {
                            // Same transform as the other parity branch: the source value XOR the
                            // constant, plus stepArg, XOR seedByte, added to the previous char.
                            if (!flagPresent) {
                                int cur = cursor.index;
                                int ci = cur;
                                cursor.index = ci - 1;
                                // Example: with prev 'a' (97) and a transformed delta of 1, the
                                // new char is 'b' (98). The short cast lets deltas be negative.
                                int value = table[ci];
                                short t8 = (short) (value ^ 0xf0a445a3044a0a79L);
                                short t9 = (short) (t8 + stepArg);
                                shortMask = seedByte;
                                short t10 = (short) (t9 ^ shortMask);
                                short t11 = (short) cursor.prev;
                                char t12 = (char) (t11 + t10);
                                cursor.ch = t12;
                            } else {
                                // The byte path uses byte-width arithmetic, so a delta wraps
                                // within -128..127 before it is added to prev.
                                int cur = cursor.index;
                                int ci = cur;
                                cursor.index = ci - 1;
                                byte[] d = data;
                                byte rawC = d[ci];
                                byte b1 = (byte) (rawC ^ 0xf0a445a3044a0a79L);
                                byte b2 = (byte) (b1 + stepArg);
                                byte b3 = (byte) (b2 ^ seedByte);
                                int t10 = cursor.prev;
                                char t11 = (char) (t10 + b3);
                                cursor.ch = t11;
                            }
                        }
                        char curCh2 = cursor.ch;
                        builder.append(curCh2);
                        char cur2b = cursor.ch;
                        // Without this update, every char would be built from the first char
                        // instead of from its predecessor.
                        cursor.prev = cur2b;
                        int t11 = cursor.pos;
                        cursor.pos = t11 + 1;
                    }
                }
                // out[0] receives the builder's text. It is empty when the count was not positive.
                out[0] = builder.toString();
                return;
            }
            Throwable cause = caught.getCause();
            if (cause != null) {
                throw cause;
            }
            throw caught;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Keys an instance: self is args[0] and host is args[1]. The key bytes come from
     * ByteChunk.dispatch on the host, which is looked up with the host's identity hash.
     */
    private static Object handle(Object[] args) {
        StringDecoder11 self = (StringDecoder11) args[0];
        Host host = (Host) args[1];
        int t18 = flagB + 15; flagA = t18 % 128;
        int t19 = t18 % 2;
        if (t19 == 0) {
            // The channel is reset first, so any earlier message or key state does not leak into
            // the pads.
            self.ch.reset();
            ByteChunk chunk = (ByteChunk) host;
            Object[] lookupArgs = new Object[1];
            lookupArgs[0] = chunk;
            int hc = System.identityHashCode(chunk);
            byte[] value = (byte[]) ByteChunk.dispatch(lookupArgs, 86136706, -86136706, hc);
            int len = value.length;
            // keys longer than the block size are replaced by their digest
            if ((len > self.size ? 1 : 0) != 0) {
                // The key is hashed with the channel into inputPad, and len becomes digestSize.
                // For a 64-byte block and a 100-byte key, only digestSize key bytes are kept.
                self.ch.write(value, 0, len);
                self.ch.read(self.inputPad, 0);
                int t2 = self.digestSize;
                len = t2;
                int t3 = flagB + 9; flagA = t3 % 128;
                int t4 = t3 % 2;
            } else {
                // A key no longer than size is copied as is, so len stays at most size.
                System.arraycopy(value, 0, self.inputPad, 0, len);
            }
            int cur = len;
            // Zero-fills inputPad from len to its end. A 20-byte key in a 64-byte block leaves
            // bytes 20 to 63 as zero.
            while (true) {
                int t5 = cur;
                int t6 = self.inputPad.length;
                if ((t5 < t6 ? 0 : 1) == 1) {
                    break;
                }
                self.inputPad[cur] = 0;
                cur += 1;
            }
            byte[] tmp = self.inputPad;
            int sz = self.size;
            // The padded key is copied before any XOR, so both pads start from the same key bytes.
            System.arraycopy(tmp, 0, self.outputBuf, 0, sz);
            // inner (0x36) and outer (0x5c) pads
            int sz2 = self.size;
            xorRange(self.inputPad, sz2, (byte) 54);
            int t7 = self.size;
            xorRange(self.outputBuf, t7, (byte) 92);
            ByteSink2 channel = self.ch;
            // Only a Memoable channel gets a copy that absorbs the outer pad. transfer can then
            // restore that state instead of rehashing the pad.
            if (channel instanceof Memoable) {
                int t10 = flagA + 105; flagB = t10 % 128;
                int t11 = t10 % 2;
                Memoable node = ((Memoable) channel).copy();
                self.nb = node;
                ByteSink2 ch2 = (ByteSink2) self.nb;
                byte[] tmp2 = self.outputBuf;
                int sz3 = self.size;
                ch2.write(tmp2, 0, sz3);
            }
            ByteSink2 ch3 = self.ch;
            byte[] tmp3 = self.inputPad;
            int limit = tmp3.length;
            // The inner pad goes into the live channel, so message bytes from write and put follow
            // it.
            ch3.write(tmp3, 0, limit);
            ByteSink2 ch4 = self.ch;
            // The state after the inner pad is saved, so transfer can return here after each tag.
            if (ch4 instanceof Memoable) {
                Memoable n = ((Memoable) ch4).copy();
                self.na = n;
            }
            return null;
        } else {
            self.ch.reset();
            ByteChunk chunk = (ByteChunk) host;
            Object[] lookupArgs = new Object[1];
            lookupArgs[0] = chunk;
            int hc = System.identityHashCode(chunk);
            byte[] value = (byte[]) ByteChunk.dispatch(lookupArgs, 86136706, -86136706, hc);
            int res = value.length;
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Sets the constants used by decodeName and decodeText. The static initializer calls it before
     * any decoding.
     */
    static void initFields() {
        StringDecoder11.longKey = -2500780457773007020L;
        StringDecoder11.mask = 2038937428;
        StringDecoder11.offset = 71961189;
        StringDecoder11.salt = -458642920;
        StringDecoder11.data = new byte[]{};
    }

    /**
     * XORs the first limit bytes of buf with key in place. For example, a zero key byte XOR 0x36
     * becomes 0x36.
     */
    private static void xorRange(byte[] buf, int limit, byte key) {
        int u1 = flagB + 71; flagA = u1 % 128;
        int u2 = u1 % 2;
        int idx = 0;
        while ((idx < limit ? 38 : 19) == 38) {
            int d1 = flagB + 7; flagA = d1 % 128;
            if ((d1 % 2 != 0 ? 61 : 98) != 98) {
                byte cur = buf[idx];
                byte v = (byte) (cur ^ key);
                byte[] t = buf;
                t[idx] = v;
                idx += 114;
            } else {
                byte cur = buf[idx];
                byte v = (byte) (cur ^ key);
                byte[] t = buf;
                t[idx] = v;
                idx += 1;
            }
        }
    }

    /**
     * Produces the tag and rearms the instance. The inner digest is read into outputBuf after the
     * outer pad and then hashed behind that pad, either by restoring nb or by writing the whole
     * buffer. The final digest goes into outBuf at 0. The inner digest is then cleared, and the
     * channel is put back in its inner-pad state. bind must have run first.
     */
    public final int transfer(byte[] outBuf) {
        int s1 = flagB + 23; flagA = s1 % 128;
        int s2 = s1 % 2;
        ByteSink2 channel = this.ch;
        channel.read(this.outputBuf, this.size);
        Memoable node = this.nb;
        if (node != null) {
            int s5 = flagA + 61; flagB = s5 % 128;
            int s6 = s5 % 2;
            Memoable n2 = (Memoable) this.ch;
            n2.reset(node);
            ByteSink2 ch2 = this.ch;
            byte[] tb2 = this.outputBuf;
            int szA = this.size;
            int szB = ch2.capacity();
            // With the outer pad already absorbed by nb, only the digestSize bytes starting at
            // offset size are written.
            ch2.write(tb2, szA, szB);
            int s9 = flagB + 45; flagA = s9 % 128;
            int s10 = s9 % 2;
        } else {
            ByteSink2 ch3 = this.ch;
            byte[] tbuf = this.outputBuf;
            int limit = tbuf.length;
            // Without a snapshot, the outer pad and the inner digest are hashed together in one
            // write.
            ch3.write(tbuf, 0, limit);
        }
        ByteSink2 ch3 = this.ch;
        // Its return value is passed back as transfer's result.
        int r2 = ch3.read(outBuf, 0);
        int start = this.size;
        // Clears the inner digest area. With size 64 and digestSize 32, indices 64 to 95 are
        // zeroed, so outputBuf again holds only the outer pad.
        while (true) {
            byte[] l2b = this.outputBuf;
            int len = l2b.length;
            if ((start < len ? 72 : 70) == 72) {
                l2b[start] = 0;
                start += 1;
            } else {
                break;
            }
        }
        node = this.na;
        if (node != null) {
            Memoable n3 = (Memoable) this.ch;
            // Restoring na spares rehashing inputPad. The other branch writes the full pad again
            // to reach the same state.
            n3.reset(node);
        } else {
            channel = this.ch;
            byte[] l2a = this.inputPad;
            int limit = l2a.length;
            channel.write(l2a, 0, limit);
        }
        return r2;
    }

    /**
     * Streams message bytes into the keyed channel between bind and transfer. Counter parity picks
     * the start offset that is forwarded.
     */
    public final void write(byte[] data, int length) {
        int r1 = flagA + 15; flagB = r1 % 128;
        int r2 = r1 % 2;
        if (r2 != 1) {
            ByteSink2 ch4 = this.ch;
            ch4.write(data, 1, length);
        } else {
            ByteSink2 ch4 = this.ch;
            ch4.write(data, 0, length);
        }
    }

    /**
     * Feeds one message byte to the channel.
     */
    public final void put(byte b) {
        int s1 = flagB + 45; flagA = s1 % 128;
        int s2 = s1 % 2;
        ByteSink2 channel = this.ch;
        channel.writeByte(b);
        int s3 = flagB + 3; flagA = s3 % 128;
        int s4 = s3 % 2;
    }

    /**
     * Returns digestSize, fixed at construction from channel.capacity().
     */
    public final int position() {
        int s5 = StringDecoder11.flagB;
        int s1 = s5 + 87; flagA = s1 % 128;
        int s2 = s1 % 2;
        int res = this.digestSize;
        int s3 = s5 + 113; flagA = s3 % 128;
        int s4 = s3 % 2;
        return res;
    }

    /**
     * Keys this instance for host. dispatch ignores its int arguments and handle does the work, so
     * this call must come before write, put or transfer.
     */
    public final void bind(Host host) {
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = host;
        int hc = System.identityHashCode(this);
        dispatch(args, 1905339697, -1905339697, hc);
    }

    // block size taken from the channel itself or from the table filled in the static initializer
    private static int sizeOf(ByteSink2 channel) {
        int s7 = flagB + 87;
        flagA = s7 % 128;
        int s8 = s7 % 2;
        // Encoder channels report their own byte length. Any other channel needs its name in
        // cache.
        int kind = channel instanceof Encoder ? 43 : 75;
        int value;
        if (kind != 75) {
            int s9 = flagA + 121;
            flagB = s9 % 128;
            int s10 = s9 % 2;
            boolean flag = s10 == 0;
            if (flag) {
                Encoder ec2 = (Encoder) channel;
                value = ec2.getByteLength();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                Encoder ec = (Encoder) channel;
                value = ec.getByteLength();
            }
        } else {
            Hashtable m = cache;
            String name = channel.name();
            Object entry = m.get(name);
            Number num = (Integer) entry;
            // A name missing from cache raises IllegalArgumentException. The message is a decoded
            // prefix followed by the channel name.
            if (num != null) {
                value = num.intValue();
            } else {
                StringBuilder sb = new StringBuilder();
                int t10 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1;
                Object[] decArgs = new Object[1];
                int hint = t10;
                String enc = "";
                decodeName(enc, hint, decArgs);
                String decoded = (String) decArgs[0];
                String interned = decoded.intern();
                StringBuilder partial = sb.append(interned);
                String suffix = channel.name();
                String full = partial.append(suffix).toString();
                throw new IllegalArgumentException(full);
            }
        }
        return value;
    }

    public StringDecoder11(ByteSink2 channel) {
        // sizeOf runs before any field is set, so an unknown channel fails construction outright.
        this(channel, sizeOf(channel));
    }

    private StringDecoder11(ByteSink2 channel, int size) {
        this.ch = channel;
        ByteSink2 src = this.ch;
        // digestSize must be known before the buffers are sized below.
        this.digestSize = src.capacity();
        this.size = size;
        this.inputPad = new byte[this.size];
        // For example, size 64 and capacity 32 give a 96-byte buffer, which fits the outer pad and
        // the inner digest for one write.
        this.outputBuf = new byte[this.size + this.digestSize];
    }

    /**
     * Builds a string of total = 1 - off * 3 bytes. The first byte is 113 - len, and each later
     * byte is the previous one minus source[toff], with toff starting at 4 - skip * 2. For
     * example, off = -1 gives 4 bytes, which read source at offsets toff to toff + 2.
     */
    private static void unmaskName(int off, short len, byte skip, Object[] dest) {
        int idx = 113 - len;
        int toff = 4 - skip * 2;
        int total = 1 - off * 3;
        byte[] source = key;
        byte[] result = new byte[total];
        int count = 0;
        // Without a table, the start value and the offset are shifted before the loop.
        if (source == null) {
            int hit = -toff;
            idx += hit;
            toff += 1;
        }
        while (true) {
            byte val;
            val = (byte) idx;
            result[count++] = val;
            // total is checked before source is read, so a one-byte result never touches source.
            if (count == total) {
                break;
            }
            int step = -source[toff];
            idx += step;
            toff += 1;
        }
        // The String(byte[], int) constructor uses 0 as the high byte of every char, so each char
        // equals its byte's unsigned value.
        String built = new String(result, 0);
        dest[0] = built;
    }

    /**
     * Runs first in the static initializer, so unmaskName has its table before any reflective
     * method name is built.
     */
    static void initConstants() {
        StringDecoder11.key = new byte[]{};
        StringDecoder11.seed = 129;
    }

    /**
     * The unchecked cast to T lets a checked throwable pass through. Returning RuntimeException
     * lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable err) throws T {
        throw (T) err;
    }

    static {
        // Order matters here. The constants and fields must exist before decoding, and cache must
        // exist before the puts below.
        initConstants();
        boolean toggle = false;
        counterA = 0;
        int c1 = counterA;
        counterB = c1 + 1;
        flagA = 0;
        flagB = 1;
        initFields();
        cache = new Hashtable();

        // Each block decodes a name, asks BitOps.call for an Integer from a fixed number, and
        // stores that Integer in cache as the block size for the name. Sign tests such as x < 0 ?
        // -1 : x == 0 ? 0 : 1 yield only -1, 0 or 1.
        Object[] decArgs = new Object[1];
        float aFloat = TypedValue.complexToFloat(0);
        byte keyByte = (byte) (aFloat > 0.0f ? 1 : aFloat == 0.0f ? 0 : -1);
        float aFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        int hint1 = (aFraction > 0.0f ? 1 : (aFraction == 0.0f ? 0 : -1)) - 29;
        int length1 = 521953254 - Gravity.getAbsoluteGravity(0, 0);
        int dtk = ViewConfiguration.getDoubleTapTimeout() >> 16;
        int start1 = -2110635309 + dtk;
        long pos = ExpandableListView.getPackedPositionForChild(0, 0);
        short step1 = (short) (-1 - (pos < 0L ? -1 : pos == 0L ? 0 : 1));
        decodeText(keyByte, hint1, length1, start1, step1, decArgs);
        String className1 = (String) decArgs[0];
        String internedName1 = className1.intern();
        int flags1 = 32;
        Integer flagsObj1 = (Integer) BitOps.call(new Object[]{flags1}, 1232476270, -1232476269, flags1);
        // If two decoded names are equal, a later put replaces the earlier size.
        cache.put(internedName1, flagsObj1);

        Object[] decArgs2 = new Object[1];
        byte key2 = (byte) (AndroidCharacter.getMirror('0') - 48);
        int hint2 = -29 - KeyEvent.keyCodeFromString("");
        int rdk = ViewConfiguration.getKeyRepeatDelay() >> 16;
        int length2 = 521953260 - rdk;
        long groupPos = ExpandableListView.getPackedPositionForGroup(0);
        int start2 = (groupPos < 0L ? -1 : groupPos == 0L ? 0 : 1) - 2110635301;
        long cns = SystemClock.elapsedRealtimeNanos();
        short step2 = (short) (1 - (cns < 0L ? -1 : cns == 0L ? 0 : 1));
        decodeText(key2, hint2, length2, start2, step2, decArgs2);
        String className2 = (String) decArgs2[0];
        String internedName2 = className2.intern();
        int flags2 = 16;
        Integer flagsObj2 = (Integer) BitOps.call(new Object[]{flags2}, 1232476270, -1232476269, flags2);
        cache.put(internedName2, flagsObj2);

        Object[] decArgs3 = new Object[1];
        byte key3 = (byte) (ViewConfiguration.getEdgeSlop() >> 16);
        float base = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        int hint3 = (base > 0.0f ? 1 : base == 0.0f ? 0 : -1) - 29;
        int length3 = TextUtils.getOffsetAfter("", 0) + 521953260;
        int start3 = Color.argb(0, 0, 0, 0) - 2110635298;
        short step3 = (short) View.combineMeasuredStates(0, 0);
        decodeText(key3, hint3, length3, start3, step3, decArgs3);
        String returnedName3 = (String) decArgs3[0];
        String internedName3 = returnedName3.intern();
        int flags3 = 64;
        Integer flagsObj3 = (Integer) BitOps.call(new Object[]{flags3}, 1232476270, -1232476269, flags3);
        cache.put(internedName3, flagsObj3);

        Object[] decArgs4 = new Object[1];
        long uptime = SystemClock.uptimeMillis();
        int upInt = uptime < 0L ? -1 : uptime == 0L ? 0 : 1;
        // This entry and several after it use decodeName rather than decodeText. hint is again a
        // -1, 0 or 1 sign value.
        decodeName("", upInt, decArgs4);
        String className4 = (String) decArgs4[0];
        String internedName4 = className4.intern();
        int flags4 = 64;
        Integer flagsObj4 = (Integer) BitOps.call(new Object[]{flags4}, 1232476270, -1232476269, flags4);
        cache.put(internedName4, flagsObj4);

        Object[] decArgs5 = new Object[1];
        long zct = ViewConfiguration.getZoomControlsTimeout();
        byte key5 = (byte) (1 - (zct < 0L ? -1 : zct == 0L ? 0 : 1));
        float maxVol = AudioTrack.getMaxVolume();
        int hint5 = (maxVol > 0.0f ? 1 : maxVol == 0.0f ? 0 : -1) - 30;
        int mdc = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
        int length5 = mdc + 521953265;
        long elapsed = SystemClock.elapsedRealtime();
        int start5 = -2110635294 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1);
        long upTime = SystemClock.uptimeMillis();
        short step5 = (short) ((upTime < 0L ? -1 : upTime == 0L ? 0 : 1) - 1);
        // As in every decodeText block, key, hint, length, start and step are each built from a
        // base constant plus a platform call result.
        decodeText(key5, hint5, length5, start5, step5, decArgs5);
        String className5 = (String) decArgs5[0];
        String internedName5 = className5.intern();
        int flags5 = 64;
        Integer flagsObj5 = (Integer) BitOps.call(new Object[]{flags5}, 1232476270, -1232476269, flags5);
        cache.put(internedName5, flagsObj5);

        Object[] decArgs6 = new Object[1];
        byte key6 = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
        int hint6 = -30 - android.os.Process.getGidForName("");
        int length6 = 521953265 - TextUtils.getCapsMode("", 0, 0);
        int start6 = TextUtils.lastIndexOf("", '0', 0) - 2110635285;
        short step6 = (short) View.MeasureSpec.getMode(0);
        decodeText(key6, hint6, length6, start6, step6, decArgs6);
        String className6 = (String) decArgs6[0];
        String internedName6 = className6.intern();
        int flags6 = 64;
        Integer flagsObj6 = (Integer) BitOps.call(new Object[]{flags6}, 1232476270, -1232476269, flags6);
        cache.put(internedName6, flagsObj6);

        Object[] decArgs7 = new Object[1];
        long elapsedCpu = android.os.Process.getElapsedCpuTime();
        int sparkV = elapsedCpu < 0L ? -1 : elapsedCpu == 0L ? 0 : 1;
        decodeName("", sparkV, decArgs7);
        String className7 = (String) decArgs7[0];
        String internedName7 = className7.intern();
        int flags7 = 64;
        Integer flagsObj7 = (Integer) BitOps.call(new Object[]{flags7}, 1232476270, -1232476269, flags7);
        cache.put(internedName7, flagsObj7);

        Object[] decArgs8 = new Object[1];
        int normalized = KeyEvent.normalizeMetaState(0) + 1;
        decodeName("", normalized, decArgs8);
        String className8 = (String) decArgs8[0];
        String internedName8 = className8.intern();
        int flags8 = 64;
        Integer flagsObj8 = (Integer) BitOps.call(new Object[]{flags8}, 1232476270, -1232476269, flags8);
        cache.put(internedName8, flagsObj8);

        Object[] decArgs9 = new Object[1];
        byte key9 = (byte) (48 - AndroidCharacter.getMirror('0'));
        long epSys = android.os.Process.getElapsedCpuTime();
        int hint9 = (epSys < 0L ? -1 : epSys == 0L ? 0 : 1) - 30;
        int length9 = 521953265 - ExpandableListView.getPackedPositionChild(0L);
        int start9 = TextUtils.lastIndexOf("", '0', 0, 0) - 2110635276;
        short step9 = (short) (-1 - ExpandableListView.getPackedPositionChild(0L));
        decodeText(key9, hint9, length9, start9, step9, decArgs9);
        String className9 = (String) decArgs9[0];
        String internedName9 = className9.intern();
        int flags9 = 64;
        Integer flagsObj9 = (Integer) BitOps.call(new Object[]{flags9}, 1232476270, -1232476269, flags9);
        cache.put(internedName9, flagsObj9);

        Object[] decArgs10 = new Object[1];
        int emptyIndex = TextUtils.indexOf("", "", 0) + 1;
        decodeName("", emptyIndex, decArgs10);
        String className10 = (String) decArgs10[0];
        String internedName10 = className10.intern();
        // Entries differ only in the number passed to BitOps.call, here 128 instead of 64.
        int flags10 = 128;
        Integer flagsObj10 = (Integer) BitOps.call(new Object[]{flags10}, 1232476270, -1232476269, flags10);
        cache.put(internedName10, flagsObj10);

        Object[] decArgs11 = new Object[1];
        int kpdInt = ViewConfiguration.getKeyRepeatTimeout() >> 16;
        int hint11 = 1 - kpdInt;
        decodeName("", hint11, decArgs11);
        String className11 = (String) decArgs11[0];
        String internedName11 = className11.intern();
        int flags11 = 128;
        Integer flagsObj11 = (Integer) BitOps.call(new Object[]{flags11}, 1232476270, -1232476269, flags11);
        cache.put(internedName11, flagsObj11);

        Object[] decArgs12 = new Object[1];
        int etsInt = ViewConfiguration.getEdgeSlop() >> 16;
        int hint12 = 1 - etsInt;
        decodeName("", hint12, decArgs12);
        String className12 = (String) decArgs12[0];
        String internedName12 = className12.intern();
        int flags12 = 64;
        Integer flagsObj12 = (Integer) BitOps.call(new Object[]{flags12}, 1232476270, -1232476269, flags12);
        cache.put(internedName12, flagsObj12);

        Object[] decArgs13 = new Object[1];
        byte key13 = (byte) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int hint13 = View.MeasureSpec.getSize(0) - 29;
        int length13 = 521953270 - Color.green(0);
        int start13 = (KeyEvent.getMaxKeyCode() >> 16) - 2110635270;
        short step13 = (short) (ViewConfiguration.getEdgeSlop() >> 16);
        // This decodeText call fills the last name-to-size entry that sizeOf can find.
        decodeText(key13, hint13, length13, start13, step13, decArgs13);
        String className13 = (String) decArgs13[0];
        String internedName13 = className13.intern();
        int flags13 = 64;
        Integer flagsObj13 = (Integer) BitOps.call(new Object[]{flags13}, 1232476270, -1232476269, flags13);
        cache.put(internedName13, flagsObj13);

        int tail = flagA + 9;
        flagB = tail % 128;
        if (tail % 2 != 0) {
            toggle = true;
        }
        if (!toggle) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
}
