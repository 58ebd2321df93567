/*
 * Holds raw key bytes in the inherited data field and writes them through CodedOutputStream,
 * either from a byte array or from an Asn1Element whose encoding is fetched under a name built at
 * runtime. The encoding methods (dispatch, encode, encodedLength) hand the bytes and a public flag
 * to CodedOutputStream, which does the actual writing and sizing. buildString and decodeString
 * produce strings at run time: decodeString yields method names, and buildString calls the methods
 * found under those names through reflection, caching each Method in ReflectionCache.methods under
 * a fixed integer key. Every instance and helper method also advances the shared static
 * branchCounter and branchToggle, so results that depend on parity change with the order of calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Extends ByteResource, whose data field is the byte array that encode and encodedLength pass on
 * to CodedOutputStream.
 */
public final class ReflectiveCodec extends ByteResource {
    /**
     * Table of signed deltas that decodeString adds, one after another, to a running byte value.
     */
    private static byte[] keyBytes5;
    /**
     * Masked with 0xe and 5 in buildString to derive the seed and key bytes for decodeString; the
     * static block zeroes it and then calls initTables, so it ends up as 131.
     */
    private static int keySeed2;
    // Branch state used while decoding strings
    private static int decodeBranchCounter;
    private static int decodeBranchToggle;
    // Branch state used by the instance and helper methods
    private static int branchCounter;
    private static int branchToggle;
    /**
     * Passed unchanged as the third long argument of the per-character combine method in
     * buildString.
     */
    private static long seed;
    /**
     * Source characters for buildString, read at start + index or at start / index depending on
     * the parity of the decode counter.
     */
    private static char[] charTable;

    /**
     * Runs from the static initializer after keySeed2 is zeroed, so the values set here are the
     * ones that stay in effect.
     */
    static void initTables() {
        keyBytes5 = new byte[]{};
        keySeed2 = 131;
    }

    /**
     * Reads only the argument array (this codec, the output stream, the public flag); opcode, iv
     * and scramble play no part in the result, which is always null.
     */
    public static Object dispatch(Object[] args, int opcode, int iv, int scramble) {
        try {
            ByteResource obj1 = (ReflectiveCodec)args[0];
            CodedOutputStream canonicalOut = (CodedOutputStream)args[1];
            boolean isPublic = (Boolean)args[2];
            // The parity of branchCounter + 13 chooses the field tag: with the counter at its
            // initial 0, stateA is 13, which is odd, so the data is written with tag 4; an even
            // sum writes it with tag 3.
            int stateA = branchCounter + 13;
            branchToggle = stateA % 128;
            if ((stateA % 2 != 0 ? 1 : 0) != 1) {
                canonicalOut.writeField(isPublic, 3, obj1.data);
            } else {
                canonicalOut.writeField(isPublic, 4, obj1.data);
            }

            return null;
        } catch (Throwable throwable) {
            // Any failure, including a checked IOException from writeField, is rethrown unchanged
            // through rethrow$.
            throw rethrow$(throwable);
        }
    }

    /**
     * Packs the stream, a true flag, the constant 4, the bytes, tag and len into one array and
     * lets CodedOutputStream.invoke write them; only the shared counters change here.
     */
    static void writeBytes(CodedOutputStream canonicalOut, byte[] bytes, int tag, int len) throws IOException {
        int stateC = branchCounter + 117;
        branchToggle = stateC % 128;
        int stateD = stateC % 2;
        CodedOutputStream.invoke(new Object[]{canonicalOut, true, 4, bytes, tag, len}, -1224873044, 1224873045, 4);
        int stateE = branchToggle + 125;
        branchCounter = stateE % 128;
        if ((stateE % 2 != 0 ? 32 : 37) != 37) {
            int trap = 89 / 0;
        }

    }

    /**
     * The cast to the type variable T is erased at runtime, so any Throwable, checked or not,
     * leaves this method unwrapped; callers write "throw rethrow$(t)" only to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }

    // Decodes a string of the given length from the character table through reflectively resolved helpers.
    private static void buildString(int length, int start, char marker, Object[] out) {
        // Works in two passes over a shared IndexHolder cursor: first each table character is
        // mapped and then combined with its position, seed and marker into a long; then each long
        // is cut down to a char and the chars become the string put in out[0].
        try {
            IndexHolder cursor = new IndexHolder();
            long[] values = new long[length];
            cursor.index = 0;
            Throwable failure;
            while (true) {
                int index = cursor.index;
                // Nothing in the loop body increments cursor.index directly, so ending both passes
                // depends on the reflective call that receives the cursor twice changing its
                // index.
                if ((index < length ? 0 : 1) == 1) {
                    char[] chars = new char[length];
                    cursor.index = 0;
                    int stateA = decodeBranchCounter + 43;
                    decodeBranchToggle = stateA % 128;
                    int stateB = stateA % 2;
                    while (true) {
                        int charIndex = cursor.index;
                        if ((charIndex < length ? 49 : 8) == 8) {
                            out[0] = new String(chars);
                            return;
                        }
                        chars[charIndex] = (char) (int) values[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // Resolved Method objects are cached by integer key, so the class
                            // lookup and name decoding below run only on the first miss for each
                            // key.
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-9173745);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.lookup(38
                                        - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                        (char) (TextUtils.lastIndexOf("", '0') + 1),
                                        896 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                byte nameSeed = (byte) (keySeed2 & 0xe);
                                byte nameKey = (byte) (nameSeed - 2);
                                Object[] name = new Object[1];
                                decodeString(nameSeed, nameKey, (byte) nameKey, name);
                                // The method name comes from decodeString; the owner class comes
                                // from ReflectionCache.lookup, called with three arguments worked
                                // out from platform calls.
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    break;
                }
                // The parity of decodeBranchToggle + 49 chooses how the table position is formed:
                // an odd sum reads charTable[start / index], an even one reads charTable[start +
                // index].
                int stateC = decodeBranchToggle + 49;
                decodeBranchCounter = stateC % 128;
                if (stateC % 2 != 0) {
                    char tableChar = charTable[start / index];
                    Map methods;
                    long mapped;
                    try {
                        Object[] args = {(int) tableChar};
                        methods = ReflectionCache.methods;
                        Object method = methods.get(1073987954);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.lookup((zoomControlsTimeout < 0L ? -1
                                    : zoomControlsTimeout == 0L ? 0 : 1) + 34,
                                    (char) (54922 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                                    2692 - ExpandableListView.getPackedPositionChild(0L));
                            byte nameSeed = (byte) (keySeed2 & 5);
                            byte nameKey = (byte) (nameSeed - 1);
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            method = owner.getMethod((String) name[0], int.class);
                            methods.put(1073987954, method);
                        }
                        // The single-int method turns the table character into a long that becomes
                        // the first argument of the combine step.
                        mapped = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    long offset = cursor.index;
                    long seedValue = seed;
                    long decoded;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) marker;
                        args[2] = seedValue;
                        args[1] = offset;
                        args[0] = mapped;
                        // Combine step: arguments are the mapped value, the current cursor
                        // position as a long, seed, and marker widened to int, matching the (long,
                        // long, long, int) lookup below.
                        Object method = methods.get(1625422853);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class owner = (Class) ReflectionCache.lookup((zoomControlsTimeout < 0L ? -1
                                    : zoomControlsTimeout == 0L ? 0 : 1) + 46,
                                    (char) ((convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 60672),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 2432);
                            byte nameSeed = (byte) 0;
                            byte nameKey = (byte) nameSeed;
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(1625422853, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    // Stored at the position taken before the cursor call, so a later change to
                    // cursor.index does not move this slot.
                    values[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = methods.get(-9173745);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.lookup(38
                                    - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                    (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                    Gravity.getAbsoluteGravity(0, 0) + 896);
                            byte nameSeed = (byte) (keySeed2 & 0xe);
                            byte nameKey = (byte) (nameSeed - 2);
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        // The loop moves to the next character only after the cursor call
                        // succeeds; any failure in this branch sets failure and falls through to
                        // the common break and rethrow.
                        continue;
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                } else {
                    // Same three-step sequence as the odd branch, but the table is read at start +
                    // index and the classes are looked up with differently computed arguments
                    // under the same cache keys.
                    char tableChar = charTable[start + index];
                    Map methods;
                    long mapped;
                    try {
                        Object[] args = {(int) tableChar};
                        methods = ReflectionCache.methods;
                        Object method = methods.get(1073987954);
                        if (method == null) {
                            int first = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 35;
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class owner = (Class) ReflectionCache.lookup(first,
                                    (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                    + 54921), Color.red(0) + 2693);
                            byte nameSeed = (byte) (keySeed2 & 5);
                            byte nameKey = (byte) (nameSeed - 1);
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            method = owner.getMethod((String) name[0], int.class);
                            methods.put(1073987954, method);
                        }
                        mapped = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    long offset = cursor.index;
                    long seedValue = seed;
                    long decoded;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) marker;
                        args[2] = seedValue;
                        args[1] = offset;
                        args[0] = mapped;
                        Object method = methods.get(1625422853);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.lookup((KeyEvent.getMaxKeyCode() >> 16)
                                    + 47, (char) (60671 - TextUtils.indexOf("", '0', 0, 0)),
                                    2430 - TextUtils.indexOf("", '0', 0));
                            byte nameSeed = (byte) 0;
                            byte nameKey = (byte) nameSeed;
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(1625422853, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    values[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = methods.get(-9173745);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.lookup(38 - View.getDefaultSize(0, 0),
                                    (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                    895 - TextUtils.lastIndexOf("", '0', 0));
                            byte nameSeed = (byte) (keySeed2 & 0xe);
                            byte nameKey = (byte) (nameSeed - 2);
                            Object[] name = new Object[1];
                            decodeString(nameSeed, nameKey, (byte) nameKey, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is rethrown when present to surface the real error; otherwise the caught
            // throwable itself is thrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable throw_) {
            throw rethrow$(throw_);
        }

    }

    /**
     * Both arms of the parity test make the same call, asking CodedOutputStream.invoke for the
     * size with the flag true and the given length; only the shared counters differ afterwards.
     */
    static int readInt(int length) {
        int stateF = branchCounter + 25;
        branchToggle = stateF % 128;
        int size = ((Integer) ((stateF % 2 == 0 ? 76 : 83) != 76
                ? CodedOutputStream.invoke(new Object[]{true, length}, -554989280, 554989282, length)
                : CodedOutputStream.invoke(new Object[]{true, length}, -554989280, 554989282, length))).intValue();
        int stateG = branchCounter + 47;
        branchToggle = stateG % 128;
        int stateH = stateG % 2;
        return size;
    }

    /**
     * Wraps the given bytes directly as this key's data.
     */
    public ReflectiveCodec(byte[] ikeysData) {
        super(ikeysData);
    }

    /**
     * Extracts the key bytes from the ASN.1 element with readKey before the superclass stores
     * them.
     */
    public ReflectiveCodec(Asn1Element obj) throws IOException {
        super(readKey(obj));
    }

    @Override
    final PayloadWriter normalize() {
        // With the counters at their static-initializer values (branchToggle 1), stateZ is 124 and
        // stateY becomes 207, which is odd, so the call returns this unchanged.
        int stateZ = branchToggle + 123;
        int stateY = stateZ % 128;
        branchCounter = stateY;
        if ((stateZ % 2 != 0 ? 44 : 37) != 37) {
            int trap = 86 / 0;
        }

        stateY += 83;
        branchToggle = stateY % 128;
        if ((stateY % 2 == 0 ? 1 : 0) != 1) {
            return this;
        } else {
            throw null;
        }
    }

    @Override
    final PayloadWriter simplify() {
        // Returns this unchanged; the only effect is advancing both shared counters.
        int stateJ = branchCounter + 115;
        branchToggle = stateJ % 128;
        int stateK = stateJ % 2;
        int stateL = branchToggle + 33;
        branchCounter = stateL % 128;
        int stateM = stateL % 2;
        return this;
    }

    @Override
    final void encode(CodedOutputStream canonicalOut, boolean isPublic) throws IOException {
        // Routes through dispatch with this codec, the stream and the flag packed into an array;
        // the last three integers are ignored by dispatch.
        dispatch(new Object[]{this, canonicalOut, isPublic}, -1737175498, 1737175498, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean isPublic) {
        // With branchToggle at 1, stateA is 108 (even), so the size comes from
        // CodedOutputStream.invoke with the public flag and data.length; stateB is then 28, also
        // even, and that size is returned.
        int stateA = branchToggle + 107;
        branchCounter = stateA % 128;
        if ((stateA % 2 != 0 ? 0 : 1) == 1) {
            int len = data.length;
            int size = ((Integer)CodedOutputStream.invoke(new Object[]{isPublic, len}, -554989280, 554989282, len)).intValue();
            int stateB = branchToggle + 27;
            branchCounter = stateB % 128;
            if ((stateB % 2 != 0 ? 84 : 13) != 84) {
                return size;
            } else {
                throw null;
            }
        } else {
            int len = data.length;
            ((Integer)CodedOutputStream.invoke(new Object[]{isPublic, len}, -554989280, 554989282, len)).intValue();
            throw null;
        }
    }

    @Override
    final boolean isConstructed() {
        // Always reports a primitive, non-constructed element; the counter updates are its only
        // side effect.
        int stateL = branchToggle + 59;
        int stateM = branchCounter = stateL % 128;
        int stateN = stateL % 2;
        int stateH = stateM + 97;
        branchToggle = stateH % 128;
        int stateI = stateH % 2;
        return false;
    }

    private static byte[] readKey(Asn1Element obj) throws IOException {
        // Converts the element to a PayloadWriter and asks it for its encoding under a name that
        // buildString builds at runtime.
        PayloadWriter reader = obj.toPayloadWriter();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // Length is 4 minus the sign of the scroll friction, so a positive friction gives 3
        // characters.
        int len = 4 - (scrollFriction > 0.0F ? 1 : (scrollFriction == 0.0F ? 0 : -1));
        // TextUtils.indexOf on an empty string returns -1, so start is 0 and the marker is 24796.
        int start = TextUtils.indexOf("", '0') + 1;
        char marker = (char)(TextUtils.indexOf("", '0', 0) + 24797);
        Object[] os4 = new Object[1];
        buildString(len, start, marker, os4);
        // The built name is interned before it is passed to getEncoded.
        return reader.getEncoded(((String)os4[0]).intern());
    }

    // Builds a string from the key bytes, used as a reflective method name.
    private static void decodeString(byte start, short key, int b_len, Object[] out) {
        // Forms a byte array as a running sum: the first byte is start + 99 and each later byte
        // adds the next keyBytes5 entry to the previous value.
        byte[] table = keyBytes5;
        // Both index and size fall as their inputs rise: key 1 gives index 0 and b_len -1 gives
        // size 5, while a b_len of 0 gives a single byte and never reads the table.
        int index = 3 - key * 3;
        int size = 1 - b_len * 4;
        int value = start + 99;
        byte[] result = new byte[size];
        int pos;
        // The table index is added to the starting value only when no table is present.
        if (table == null) {
            value += index;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            index++;
            result[pos] = (byte) value;
            if (next == size) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte to the char with that
                // unsigned value, so results are confined to 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            value = table[index] + value;
            pos = next;
        }
    }

    static {
        // keySeed2 is zeroed before initTables runs, so initTables decides its final value.
        keySeed2 = 0;
        initTables();
        decodeBranchCounter = 0;
        decodeBranchToggle = 1;
        branchCounter = 0;
        branchToggle = 1;
        // Fixed 64-bit value fed to every combine call in buildString.
        seed = 5993690249760354389L;
        charTable = new char[0];
    }
}
