/*
 * Keeps a static registry that links lower-cased names and original name strings to Key2 objects,
 * and Key2 objects to SessionHolder instances. The static initializer fills it once, with a single
 * entry for KeyTypes.PRIMARY. infoFor wraps a key in an argument array and hands it through
 * dispatch to resolveInfo, which looks up the holder and returns its PublicKeyInfo. Names and
 * numeric strings are decoded at run time. Each decoding step calls a method found by reflection
 * and cached in ReflectionCache.methodCache under a fixed integer id. The anonymous default holder
 * builds its Context2 from four decoded BigInteger values and a fixed one, and its CipherHandle
 * from one more decoded string. Most methods also rewrite a shared set of static counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

// Registry that maps decoded key names to their session holders. All string
// constants are decoded at runtime through reflectively loaded helper methods.
public final class StringDecoder5 {
    /**
     * Delta bytes that decodeString walks through to build method names; initStrings replaces the
     * null start value with an array before any decoding runs.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    /**
     * Seed passed as the third argument to the mixing method in decodeChars; set by initSeeds.
     */
    private static long seedValue;
    /**
     * Source characters for decodeChars, read from a start index chosen by the caller; set by
     * initSeeds.
     */
    private static char[] charTable;
    /**
     * Rolling counters shared by the static methods of this class; each write after the static
     * initializer takes a sum modulo 128, so they stay within 0..127.
     */
    private static int cursorA;
    private static int cursorB;
    private static int stateA;
    private static int stateB;
    /**
     * The single holder the static initializer registers, under KeyTypes.PRIMARY; its code is the
     * anonymous SessionHolder below.
     */
    private static SessionHolder defaultHolder;
    /**
     * Lower-cased name to Key2; filled only by registerKey.
     */
    private static Hashtable keyNames;
    /**
     * Key2 to SessionHolder; holderOf reads it when infoFor is answered.
     */
    private static Hashtable holders;
    /**
     * Key2 to the name exactly as passed to registerKey, before lower-casing.
     */
    private static Hashtable keyStrings;

    static {
        // Must run before any decodeString call, since it installs the keyBytes array that method
        // reads.
        initStrings();
        cursorA = 0;
        cursorB = 1;
        stateA = 0;
        stateB = 1;
        // Fills seedValue and charTable, which decodeChars reads near the end of this block, so it
        // has to come before that call.
        initSeeds();
        // Each static field declared inside this anonymous class shadows the outer field of the
        // same name, so its decodeString and decodeFromString read only these copies.
        defaultHolder = new SessionHolder() {
            private static byte[] keyBytes = null;
            private static int keyOffset;
            private static int indexA;
            private static int indexB;
            private static int flagA;
            private static int flagB;
            private static long seedValue;

            static {
                // keyOffset is overwritten by initStrings on the next line; the later value is the
                // one read when method names are decoded.
                keyOffset = 0;
                initStrings();
                indexA = 0;
                indexB = 1;
                flagA = 0;
                flagB = 1;
                // Folded by XOR into each value the first pass of decodeFromString produces.
                seedValue = -7409722198128734328L;
            }

            // Decodes s in two passes that share one DecodeCursor: the first maps each char to a
            // long through a reflective method and an XOR mask, the second narrows each long to a
            // char. Both loops end only when cursor.value reaches the char count, so the
            // reflective step method must advance cursor.value; offset is stored on the cursor for
            // those methods to read.
            private static void decodeFromString(String s, int offset, Object[] out) {
                Object source;
                // A null s leaves source null, so chars.length below throws NullPointerException.
                if ((s != null ? 51 : 39) != 51) {
                    source = s;
                } else {
                    source = s.toCharArray();
                    int counter = indexB + 87;
                    indexA = counter % 128;
                    int parity = counter % 2;
                }
                char[] chars = (char[]) source;
                DecodeCursor cursor = new DecodeCursor();
                cursor.offset = offset;
                int length = chars.length;
                // One long per input char, written in cursor order by the first pass and read back
                // by the second.
                long[] values = new long[length];
                cursor.value = 0;
                int counter = indexA + 11;
                indexB = counter % 128;
                int parity = counter % 2;
                while (true) {
                    int index = cursor.value;
                    Throwable error;
                    decode: {
                        if (index < chars.length) {
                            int step = indexA + 69;
                            indexB = step % 128;
                            int stepParity = step % 2;
                            char c = chars[index];
                            Map cache;
                            long longValue;
                            try {
                                Object[] args = new Object[3];
                                args[2] = cursor;
                                args[1] = cursor;
                                args[0] = (int) c;
                                // On a cache hit the class load and name decoding below are
                                // skipped; on a miss the resolved Method is stored under the same
                                // id for later calls.
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-948056705);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(-16777147
                                            - Color.rgb(0, 0, 0), (char) (32226 - (KeyEvent.getMaxKeyCode() >> 16)),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 934);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeString(first, second, (byte) second, name);
                                    // invoke is called with a null receiver and its result
                                    // unboxed, so the target must be a public static method taking
                                    // (int, Object, Object) and returning a Long.
                                    method = target.getMethod((String) name[0], int.class, Object.class, Object.class);
                                    cache.put(-948056705, method);
                                }
                                longValue = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            // Only the low 16 bits of this value survive the cast to char in the
                            // second pass, so the upper 48 bits of the mask have no effect on the
                            // output.
                            values[index] = longValue ^ (seedValue ^ 0x34278295192ff578L);
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = cache.get(-1317872680);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(46
                                            - Gravity.getAbsoluteGravity(0, 0),
                                            (char) (TextUtils.indexOf("", "", 0) + 43184),
                                            1106 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    // With keyOffset at 181 from initStrings, first is 181 & 3 = 1
                                    // and second is 0, so decodeString gets a count of 0 and
                                    // builds a one-character name.
                                    byte first = (byte) (keyOffset & 3);
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeString(first, second, (byte) second, name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-1317872680, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            int next = indexB + 21;
                            indexA = next % 128;
                            int nextParity = next % 2;
                            continue;
                        }
                        // Second pass: cursor.value is reset so the same step method walks the
                        // values again from index 0.
                        char[] result = new char[length];
                        cursor.value = 0;
                        while (true) {
                            int position = cursor.value;
                            if ((position < chars.length ? 0 : 1) == 1) {
                                out[0] = new String(result);
                                return;
                            }
                            int step = indexB + 63;
                            indexA = step % 128;
                            if (step % 2 != 0) {
                                // The cast through int to char keeps the low 16 bits of the stored
                                // long.
                                result[position] = (char) (int) values[position];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = cursor;
                                    args[0] = cursor;
                                    Map cache = ReflectionCache.methodCache;
                                    Object method = cache.get(-1317872680);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(46
                                                - TextUtils.getOffsetAfter("", 0),
                                                (char) (KeyEvent.getDeadChar(0, 0) + 43184),
                                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1106);
                                        byte first = (byte) (keyOffset & 3);
                                        byte second = (byte) (first - 1);
                                        Object[] name = new Object[1];
                                        decodeString(first, second, (byte) second, name);
                                        method = target.getMethod((String) name[0], Object.class, Object.class);
                                        cache.put(-1317872680, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    error = t;
                                    break;
                                }
                                try {
                                    int trap = 11 / 0;
                                    continue;
                                } catch (Throwable t) {
                                    throw t;
                                }
                            }
                            result[position] = (char) (int) values[position];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1317872680);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(46 - Color.alpha(0),
                                            (char) (43184 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                                            1106 - View.MeasureSpec.getSize(0));
                                    byte first = (byte) (keyOffset & 3);
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeString(first, second, (byte) second, name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-1317872680, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break;
                            }
                        }
                    }
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is thrown when present; otherwise
                    // the lookup or invoke failure itself propagates.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(error);
                }
            }

            // Builds the holder's PublicKeyInfo from its Context2, a CipherHandle made from a
            // decoded name, a BigInteger returned by Context2.dispatch for that context, and the
            // context's cofactor; the last constructor argument is null.
            @Override
            public final PublicKeyInfo loadKeyInfo() {
                Context2 context = getContext();
                int offset = MotionEvent.axisFromString("") + 31490;
                Object[] out = new Object[1];
                decodeFromString("",
                        offset, out);
                // The decoded name is interned and passed through access$3300 to createCipher,
                // which also attaches the cipher's key pair to StringCipher3.
                CipherHandle cipher = StringDecoder5.access$3300(context, ((String) out[0]).intern());
                PublicKeyInfo info = new PublicKeyInfo(context, cipher,
                        (BigInteger) Context2.dispatch(new Object[]{context}, -2012059405, 2012059405,
                        System.identityHashCode(context)), context.getCofactor(), null);
                int counter = flagB + 99;
                flagA = counter % 128;
                if ((counter % 2 != 0 ? 90 : 23) != 23) {
                    try {
                        int trap = 80 / 0;
                        return info;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return info;
            }

            // Decodes four strings and turns each into a non-negative BigInteger through
            // access$3700 and toBigInteger. The values go to PrimeField in decode order, followed
            // by BigInteger one. access$3400 hands the new context back unchanged through
            // contextOf.
            @Override
            public final Context2 createContext() {
                int firstOffset = 33623 - (ViewConfiguration.getTouchSlop() >> 8);
                Object[] out = new Object[1];
                decodeFromString("",
                        firstOffset, out);
                BigInteger firstValue = StringDecoder5.access$3700(((String) out[0]).intern());
                int secondOffset = TextUtils.indexOf("", "") + 57853;
                Object[] out1 = new Object[1];
                decodeFromString("",
                        secondOffset, out1);
                BigInteger secondValue = StringDecoder5.access$3700(((String) out1[0]).intern());
                int thirdOffset = (ViewConfiguration.getTapTimeout() >> 16) + 46439;
                Object[] out2 = new Object[1];
                decodeFromString("",
                        thirdOffset, out2);
                BigInteger thirdValue = StringDecoder5.access$3700(((String) out2[0]).intern());
                int fourthOffset = 35922 - TextUtils.indexOf("", '0', 0);
                Object[] out3 = new Object[1];
                decodeFromString("",
                        fourthOffset, out3);
                BigInteger fourthValue = StringDecoder5.access$3700(((String) out3[0]).intern());
                // The fifth PrimeField argument is a fixed one, not a decoded value.
                BigInteger one = BigInteger.valueOf(1L);
                Context2 context = StringDecoder5.access$3400(new Context2.PrimeField(firstValue, secondValue, thirdValue,
                        fourthValue, one));
                int counter = flagA + 23;
                flagB = counter % 128;
                if ((counter % 2 == 0 ? 36 : 89) == 89) {
                    return context;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }

            // Builds count * 4 + 1 bytes, starting from seed + 97, and subtracts the next key byte
            // from the running value after each write; keyIndex starts at index * 4 + 4. A count
            // of 0 writes one byte and returns before any key byte is read.
            private static void decodeString(short seed, int index, short count, Object[] out) {
                int length = count * 4 + 1;
                byte[] key = keyBytes;
                int current = seed + 97;
                int keyIndex = index * 4 + 4;
                byte[] bytes = new byte[length];
                int pos = -1;
                int last = length - 1;
                if (key == null) {
                    current += -last;
                    keyIndex++;
                    pos = -1;
                }
                while (true) {
                    pos++;
                    // The cast keeps the low 8 bits of current, so a running value outside the
                    // byte range wraps.
                    bytes[pos] = (byte) current;
                    if (pos == last) {
                        // String(bytes, 0) maps each byte b to the char (b & 0xff), using 0 as the
                        // high byte.
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    current += -key[keyIndex];
                    keyIndex++;
                }
            }

            // Called from the inner static block; sets keyOffset to 181, replacing the 0 assigned
            // just before the call.
            static void initStrings() {
                keyBytes = new byte[]{};
                keyOffset = 181;
            }
        };
        // The tables are created after defaultHolder and before registerKey below, which writes to
        // all three.
        keyNames = new Hashtable<>();
        holders = new Hashtable<>();
        keyStrings = new Hashtable<>();
        int length = 8 - TextUtils.getTrimmedLength("");
        int start = View.MeasureSpec.getSize(0);
        char key = (char) (61709 - TextUtils.getCapsMode("", 0, 0));
        Object[] out = new Object[1];
        // Decodes the name of the single registered entry from charTable and seedValue; the result
        // is interned before it becomes a table key.
        decodeChars(length, start, key, out);
        // Registers defaultHolder so that infoFor(KeyTypes.PRIMARY) reaches it through holders.
        registerKey(((String) out[0]).intern(), KeyTypes.PRIMARY, defaultHolder);
        int counter = stateB + 67;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 92 : 72) != 72) {
            try {
                int trap = 71 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Ignores code, check and stamp; the result depends only on args, which resolveInfo reads.
     */
    public static Object dispatch(Object[] args, int code, int check, int stamp) {
        return resolveInfo(args);
    }

    /**
     * For each index, reads charTable[start + index] and maps the char to a long through one
     * reflective method. A second method mixes that long with the index, seedValue and key, the
     * result is stored, and a third method advances holder.index. A second pass narrows each
     * stored long to a char. start + count must not exceed charTable.length, and a count of 0
     * yields a zero-length string.
     */
    private static void decodeChars(int count, int start, char key, Object[] out) {
        try {
            IndexHolder holder = new IndexHolder();
            long[] values = new long[count];
            holder.index = 0;
            Throwable error;
            while (true) {
                int index = holder.index;
                // The loop test reads holder.index, so the advance method invoked at the end of
                // each step must increase it, or the loop does not end.
                if ((index < count ? 1 : 0) != 1) {
                    char[] chars = new char[count];
                    holder.index = 0;
                    int counter = cursorA + 11;
                    cursorB = counter % 128;
                    int parity = counter % 2;
                    while (true) {
                        int position = holder.index;
                        if ((position < count ? 0 : 56) == 56) {
                            out[0] = new String(chars);
                            return;
                        }
                        // The cast through int to char keeps the low 16 bits of each mixed long.
                        chars[position] = (char) (int) values[position];
                        try {
                            Object[] args = new Object[2];
                            args[1] = holder;
                            args[0] = holder;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-9173745);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                Class target = (Class) ReflectionCache.loadClass(38
                                        - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        (char) (AndroidCharacter.getMirror('0') - 48),
                                        896 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeString(first, second, (byte) second, name);
                                method = target.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break;
                        }
                        int step = cursorB + 71;
                        cursorA = step % 128;
                        int stepParity = step % 2;
                    }
                    break;
                }
                int counter = cursorA + 79;
                cursorB = counter % 128;
                int parity = counter % 2;
                // Indexing is relative to start, so the caller picks which slice of the table is
                // decoded.
                char c = charTable[start + index];
                Map cache;
                long longValue;
                try {
                    Object[] args = {(int) c};
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(1073987954);
                    if (method == null) {
                        float length = PointF.length(0.0F, 0.0F);
                        int classId = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 35;
                        char classKey = (char) (View.getDefaultSize(0, 0) + 54922);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class target = (Class) ReflectionCache.loadClass(classId, classKey,
                                2694 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 1), name);
                        method = target.getMethod((String) name[0], int.class);
                        cache.put(1073987954, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                long position = holder.index;
                long seed = StringDecoder5.seedValue;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    // Arguments are ordered as (long, long, long, int): the char's long, its
                    // position, the seed and the key, matching the parameter types looked up
                    // below.
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = position;
                    args[0] = longValue;
                    Object method = cache.get(1625422853);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.loadClass(47 - TextUtils.indexOf("", ""),
                                (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 60672),
                                Color.rgb(0, 0, 0) + 16779647);
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 2), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[4];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        types[3] = int.class;
                        method = target.getMethod(methodName, types);
                        cache.put(1625422853, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                values[index] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = holder;
                    args[0] = holder;
                    Object method = cache.get(-9173745);
                    if (method == null) {
                        int classId = 38 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        Class target = (Class) ReflectionCache.loadClass(classId,
                                (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 897);
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) second, name);
                        method = target.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-9173745, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Unwraps InvocationTargetException so that the exception raised inside the reflective
            // target reaches the caller.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * args[0] must be a Key2, or the cast throws ClassCastException. A key with no registered
     * holder yields null; otherwise the holder's getKeyInfo result is returned.
     */
    private static Object resolveInfo(Object[] args) {
        Key2 key = (Key2) args[0];
        int counter = stateB + 123;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 33 : 68) != 33) {
            SessionHolder holder = holderOf(key);
            if (holder == null) {
                return null;
            }
            PublicKeyInfo info = holder.getKeyInfo();
            int step = stateA + 19;
            stateB = step % 128;
            int parity = step % 2;
            return info;
        }
        holderOf(key);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the seed and character table that decodeChars reads; the static initializer calls it
     * before decoding the registered name.
     */
    static void initSeeds() {
        seedValue = 1822926907871048153L;
        charTable = new char[]{};
    }

    /**
     * Forwards to createCipher and returns its CipherHandle, updating the shared counters on the
     * way.
     */
    static CipherHandle access$3300(Context2 context, String name) {
        int counter = stateB + 103;
        stateA = counter % 128;
        int odd = counter % 2 != 0 ? 1 : 0;
        CipherHandle cipher = createCipher(context, name);
        if (odd == 1) {
            try {
                int trap = 51 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return cipher;
    }

    /**
     * Returns the context produced by contextOf, which is the same object passed in.
     */
    static Context2 access$3400(Context2 context) {
        int counter = stateB + 7;
        stateA = counter % 128;
        int parity = counter % 2;
        Context2 result = contextOf(context);
        int step = stateA + 43;
        stateB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Forwards to toBigInteger, updating the shared counters on the way.
     */
    static BigInteger access$3700(String s) {
        int counter = stateA + 85;
        stateB = counter % 128;
        if ((counter % 2 == 0 ? 12 : 84) != 12) {
            BigInteger value = toBigInteger(s);
            int step = stateB + 3;
            stateA = step % 128;
            if ((step % 2 != 0 ? 1 : 0) != 0) {
                try {
                    int trap = 53 / 0;
                    return value;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return value;
        }
        toBigInteger(s);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hashtable.get throws NullPointerException for a null key, so infoFor(null) fails here
     * instead of returning null.
     */
    private static SessionHolder holderOf(Key2 key) {
        int counter = stateB + 45;
        stateA = counter % 128;
        int parity = counter % 2;
        SessionHolder holder = (SessionHolder) holders.get(key);
        int step = stateA + 31;
        stateB = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            return holder;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The code, check and timestamp passed to dispatch do not affect the result; an unregistered
     * key gives null.
     */
    public static PublicKeyInfo infoFor(Key2 key) {
        return (PublicKeyInfo) dispatch(new Object[]{key}, 1333143637, -1333143637, (int) System.currentTimeMillis());
    }

    /**
     * Writes the three tables together: lower-cased name to key, key to name as given, and key to
     * holder. Registering the same key again replaces its earlier name and holder. A null key
     * makes the first Hashtable.put throw NullPointerException, while a null holder throws only
     * after keyNames and keyStrings have been written.
     */
    private static void registerKey(String name, Key2 key, SessionHolder holder) {
        int counter = stateA + 1;
        stateB = counter % 128;
        int odd = counter % 2 == 0 ? 0 : 1;
        Dictionary keyNames = StringDecoder5.keyNames;
        if (odd != 0) {
            keyNames.put(StringDecoder21.toLowerAscii(name), key);
            keyStrings.put(key, name);
            holders.put(key, holder);
            return;
        }
        keyNames.put(StringDecoder21.toLowerAscii(name), key);
        keyStrings.put(key, name);
        holders.put(key, holder);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reads the bytes from Codec.decode as an unsigned big-endian magnitude: the single byte 0xFF
     * gives 255, not -1, and a zero-length array gives zero.
     */
    private static BigInteger toBigInteger(String s) {
        BigInteger value = new BigInteger(1, Codec.decode(s));
        int counter = stateA + 55;
        stateB = counter % 128;
        if ((counter % 2 != 0 ? 0 : 1) == 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns its argument unchanged, after updating the shared counters.
     */
    private static Context2 contextOf(Context2 context) {
        int counter = stateA + 31;
        stateB = counter % 128;
        if ((counter % 2 == 0 ? 30 : 78) == 30) {
            try {
                int trap = 84 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return context;
    }

    /**
     * Builds the CipherHandle from the context and the bytes Codec.decode yields for name. It then
     * passes the cipher's key pair to StringCipher3.attach before returning.
     */
    private static CipherHandle createCipher(Context2 context, String name) {
        CipherHandle cipher = new CipherHandle(context, Codec.decode(name));
        StringCipher3.attach(cipher.getKeyPair());
        int counter = stateB + 113;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) != 1) {
            return cipher;
        }
        try {
            int trap = 66 / 0;
            return cipher;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds count * 3 + 1 bytes, starting from 101 - shift, and adds the next key byte to the
     * running value after each write. keyIndex starts at 3 - offset * 2 and is incremented before
     * each read, so with offset 0 the first byte read is key[4]. With count 1 the result has four
     * bytes and reads key[4], key[5] and key[6]; with count 0 it has one byte and reads none.
     */
    private static void decodeString(byte count, byte offset, int shift, Object[] out) {
        byte[] key = keyBytes;
        int length = count * 3 + 1;
        int current = 101 - shift;
        int keyIndex = 3 - offset * 2;
        byte[] bytes = new byte[length];
        int pos;
        if (key == null) {
            pos = 0;
            current = keyIndex + current;
        } else {
            pos = 0;
        }
        while (true) {
            keyIndex++;
            int next = pos + 1;
            bytes[pos] = (byte) current;
            if (next == length) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = key[keyIndex];
            pos = next;
            current = delta + current;
        }
    }

    /**
     * Installs keyBytes and sets keyOffset; the outer static block calls it before any decoding.
     */
    static void initStrings() {
        keyBytes = new byte[]{};
        keyOffset = 23;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, leaves without being declared.
     * The RuntimeException return type only lets callers write throw rethrow(...) so the compiler
     * sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
