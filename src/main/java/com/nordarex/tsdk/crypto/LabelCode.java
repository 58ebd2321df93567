/*
 * LabelCode wraps a non-negative integer as an enumerated value and maps it to a text label. The
 * static initializer fills an eleven-entry LABELS table once, using decodeShifted or decodeTable
 * with arguments computed from platform calls and constants. toString picks the entry for values 0
 * through 10, builds a fallback label otherwise, and prefixes either with another produced string.
 * Instances are shared: of and forValue go through dispatch and getOrCreate, which look up or
 * insert into INSTANCES under a key that BitOps.call derives from the integer. Both decoders look
 * up helper methods by reflection, cache them in ReflectionCache.methods under fixed integer keys,
 * and name them through decodeName over nameBytes, while the counter pairs decodeCount/decodeFlag
 * and flowCount/flowFlag are updated modulo 128 and their parity selects branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Map;

public final class LabelCode extends Asn1Encodable {
    /**
     * Byte table read by decodeName: after the first byte, each name byte is the previous one plus
     * the next table entry, used as a delta; it is filled by initNameBytes.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * Second argument passed, together with each shifted character, to the reflected per-character
     * call in decodeShifted; set by keySeed.
     */
    private static int charKey;
    /**
     * Source characters for decodeTable; each one is passed through a reflected call into a fresh
     * array before a slice is copied out, so this array itself is not modified.
     */
    private static char[] charTable;
    /**
     * decodeCount and decodeFlag are updated modulo 128 inside both decoders, and the parity of a
     * sum taken from them selects a branch, for example the input path in decodeShifted and the
     * rotation path in decodeTable.
     */
    private static int decodeCount;
    private static int decodeFlag;
    /**
     * flowCount and flowFlag play the same role for the factory and accessor paths (getOrCreate,
     * of, getValue, toPayloadWriter, toString).
     */
    private static int flowCount;
    private static int flowFlag;
    /**
     * Label text for the values 0 through 10, indexed directly by value in toString.
     */
    private static final String[] LABELS;
    /**
     * Maps a derived Integer key to the single shared LabelCode for that value, so repeated
     * lookups of one value return the same object.
     */
    private static final Hashtable INSTANCES;
    /**
     * The wrapped enumerated number; getValue reads it and toPayloadWriter hands it out as the
     * payload writer.
     */
    private EnumeratedValue value;

    static {
        // nameBytes must be set before any decoder runs, because a reflection-cache miss calls
        // decodeName, which reads that table.
        initNameBytes();
        // The counters start from fixed values so the parity-driven branches in the decoders below
        // begin in a known state.
        decodeCount = 0;
        decodeFlag = 1;
        flowCount = 0;
        flowFlag = 1;
        // Sets charTable and charKey, which decodeTable and decodeShifted read, so it has to
        // precede the first label below.
        keySeed();
        String[] labels = new String[11];
        // For each shifted label, the rotation, offset and length arguments are built from
        // platform calls added to or subtracted from constants, and the result is placed at its
        // fixed index.
        int rotation = 3 - TextUtils.indexOf("", "", 0, 0);
        int offset = TextUtils.getOffsetAfter("", 0) + 137;
        int length = 10 - TextUtils.lastIndexOf("", '0', 0);
        Object[] out = new Object[1];
        decodeShifted(rotation, offset, true, "", length, out);
        // Interning makes a label equal to another interned string share a single instance.
        labels[0] = ((String) out[0]).intern();
        rotation = (android.os.Process.myPid() >> 22) + 8;
        offset = 137 - (ViewConfiguration.getPressedStateDuration() >> 16);
        length = TextUtils.lastIndexOf("", '0', 0) + 14;
        out = new Object[1];
        decodeShifted(rotation, offset, false, "", length, out);
        labels[1] = ((String) out[0]).intern();
        out = new Object[1];
        // Entries 2, 5, 7 and 8 come from decodeTable instead; entry 8 differs from the others
        // only in passing reverse as false.
        decodeTable(true, new int[]{}, "", out);
        labels[2] = ((String) out[0]).intern();
        rotation = Drawable.resolveOpacity(0, 0) + 17;
        offset = 132 - TextUtils.lastIndexOf("", '0', 0);
        length = (KeyEvent.getMaxKeyCode() >> 16) + 18;
        out = new Object[1];
        decodeShifted(rotation, offset, true, "", length, out);
        labels[3] = ((String) out[0]).intern();
        rotation = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
        offset = 138 - View.combineMeasuredStates(0, 0);
        length = 10 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        out = new Object[1];
        decodeShifted(rotation, offset, true, "", length, out);
        labels[4] = ((String) out[0]).intern();
        out = new Object[1];
        decodeTable(true, new int[]{}, "", out);
        labels[5] = ((String) out[0]).intern();
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        rotation = 8 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
        offset = (byte) KeyEvent.getModifierMetaStateMask() + 135;
        length = ExpandableListView.getPackedPositionType(0L) + 15;
        out = new Object[1];
        decodeShifted(rotation, offset, true, "", length, out);
        labels[6] = ((String) out[0]).intern();
        out = new Object[1];
        decodeTable(true, new int[]{}, "", out);
        labels[7] = ((String) out[0]).intern();
        out = new Object[1];
        decodeTable(false, new int[]{}, "", out);
        labels[8] = ((String) out[0]).intern();
        rotation = View.resolveSize(0, 0) + 17;
        offset = 137 - Color.blue(0);
        length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 18;
        out = new Object[1];
        decodeShifted(rotation, offset, false, "", length, out);
        labels[9] = ((String) out[0]).intern();
        rotation = ImageFormat.getBitsPerPixel(0) + 8;
        offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 132;
        length = 12 - TextUtils.indexOf("", "");
        out = new Object[1];
        decodeShifted(rotation, offset, false, "", length, out);
        labels[10] = ((String) out[0]).intern();
        // The array is published only after all eleven slots are filled, so readers of the final
        // field never see a partly built table.
        LABELS = labels;
        INSTANCES = new Hashtable<>();
        int step = flowCount + 15;
        flowFlag = step % 128;
        int parity = step % 2;
    }

    /**
     * Ignores tag, check and hint and forwards args to getOrCreate, which expects args[0] to be a
     * Number holding the value.
     */
    public static Object dispatch(Object[] args, int tag, int check, int hint) {
        return getOrCreate(args);
    }

    // Decodes a shifted, optionally rotated and reversed string into out[0].
    private static void decodeShifted(int rotation, int offset, boolean reverse, String data, int length, Object[] out) {
        try {
            // The parity of decodeCount + 77 selects the path; on the odd path, a non-null data
            // string becomes its char array and a null stays null.
            int step = decodeCount + 77;
            decodeFlag = step % 128;
            Object source;
            if ((step % 2 == 0 ? 0 : 1) != 0) {
                if ((data != null ? 53 : 28) != 53) {
                    source = data;
                } else {
                    source = data.toCharArray();
                }
            } else {
                try {
                    int trap = 63 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (data == null) {
                    source = data;
                } else {
                    source = data.toCharArray();
                }
            }
            char[] chars = (char[]) source;
            // ShiftState carries index, current and rotation; neither loop below increments
            // state.index itself, so progress relies on the reflected call that receives the state
            // as both arguments.
            ShiftState state = new ShiftState();
            char[] result = new char[length];
            state.index = 0;
            Throwable error;
            outer: while (true) {
                int index = state.index;
                if (index >= length) {
                    // Rotates left by rotation places; for example, with length 5 and rotation 2,
                    // "abcde" copies "ab" to positions 3..4 and "cde" to 0..2, giving "cdeab".
                    if (rotation > 0) {
                        state.rotation = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int tail = state.rotation;
                        System.arraycopy(copy, 0, result, length - tail, tail);
                        int head = state.rotation;
                        System.arraycopy(copy, head, result, 0, length - head);
                    }
                    // Reversal happens after rotation, so the two steps combine in that order;
                    // position p takes the character at length - 1 - p.
                    if (reverse) {
                        int reverseStep = decodeCount + 117;
                        decodeFlag = reverseStep % 128;
                        int reverseParity = reverseStep % 2;
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if ((position < length ? 2 : 43) != 2) {
                                result = reversed;
                                break;
                            }
                            int loopStep = decodeFlag + 91;
                            decodeCount = loopStep % 128;
                            int loopParity = loopStep % 2;
                            reversed[position] = result[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map methods = ReflectionCache.methods;
                                // On a cache miss, the class is resolved through
                                // ReflectionCache.loadClass, the method name comes from
                                // decodeName, and the Method is stored under the same key so later
                                // calls skip the lookup; invoking with a null receiver means the
                                // target is static.
                                Object method = methods.get(1146700402);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class type = (Class) ReflectionCache.loadClass((globalActionKeyTimeout
                                            < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 39,
                                            (char) (1 - (currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1)),
                                            476 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                                    byte zero = (byte) 0;
                                    byte seed = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, seed, (byte) (seed | 0x2c), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break outer;
                            }
                        }
                    }
                    // Only the finished array, after shifting, optional rotation and optional
                    // reversal, becomes the output string.
                    out[0] = new String(result);
                    return;
                }
                // Each output character starts as offset plus the input character, so with offset
                // 10 the input 'A' (65) gives 75; state.current records the input character for
                // the reflected call.
                char shifted = result[index] = (char) (offset
                        + (state.current = chars[index]));
                int key = charKey;
                Map methods;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shifted;
                    methods = ReflectionCache.methods;
                    Object method = methods.get(-1852852329);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "") + 44,
                                (char) (46746 - (KeyEvent.getMaxKeyCode() >> 16)), 724 - TextUtils.lastIndexOf("", '0'));
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, seed, (byte) (seed | 0x2b), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod(methodName, types);
                        methods.put(-1852852329, method);
                    }
                    // The intermediate sum and charKey are passed to a reflected two-int method,
                    // and its Character result replaces the sum at the same index.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    error = e1;
                    break;
                }
                result[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = methods.get(1146700402);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity()
                                >> 16) + 40, (char) Color.alpha(0), 475 - Color.argb(0, 0, 0, 0));
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, seed, (byte) (seed | 0x2c), name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                    // Continuing only after the advancing call succeeds keeps the index and the
                    // array in step; any failure leaves the loop with error set.
                    continue;
                } catch (Throwable e1) {
                    error = e1;
                }
                break;
            }
            // Reflected calls wrap thrown exceptions in InvocationTargetException; throwing the
            // cause rethrows the original exception when one exists.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // Rethrows any Throwable, checked or not, without declaring it on the method.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes a slice of the character table, mixed by the mask, into out[0].
    private static void decodeTable(boolean reverse, int[] spec, String mask, Object[] out) {
        try {
            // The mask's bytes act as per-position flags that choose between two mixing calls;
            // with a null mask the mixing step is skipped and the slice is used as copied.
            byte[] flags = (byte[]) ((mask != null ? 1 : 0) != 0 ? mask.getBytes("") : mask);
            TableCursor cursor = new TableCursor();
            // spec holds four ints in order: start index, slice length, amount subtracted from
            // each character, and rotation count.
            int start = spec[0];
            int length = spec[1];
            int subtract = spec[2];
            int rotation = spec[3];
            char[] table = charTable;
            Throwable error;
            body: {
                // Each table character is replaced by the result of a one-int reflected call
                // before slicing, so the slice is taken from the converted copy rather than from
                // charTable.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decoded = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        char raw = table[i];
                        char charValue;
                        try {
                            Object[] args = {(int) raw};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(436394827);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L)
                                        + 52, (char) (View.resolveSize(0, 0) + 15254),
                                        423 - TextUtils.lastIndexOf("", '0'));
                                byte zero = (byte) 0;
                                byte seed = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, seed, (byte) seed, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(436394827, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break body;
                        }
                        decoded[i] = charValue;
                    }
                    int step = decodeFlag + 67;
                    decodeCount = step % 128;
                    int parity = step % 2;
                    table = decoded;
                }
                char[] chars = new char[length];
                // Copies the characters from start to start + length - 1; the range must lie
                // inside the table or arraycopy throws.
                System.arraycopy(table, start, chars, 0, length);
                if ((flags != null ? 0 : 1) == 0) {
                    char[] mixed = new char[length];
                    cursor.index = 0;
                    char previous = '\0';
                    while (true) {
                        int index = cursor.index;
                        if (index >= length) {
                            chars = mixed;
                            break;
                        }
                        // A flag of exactly 1 selects the method cached under 927710185, any other
                        // flag the one under 2014389375; both get the current character and the
                        // previous output character.
                        if (flags[index] == 1) {
                            int step = decodeFlag + 65;
                            decodeCount = step % 128;
                            int parity = step % 2;
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(927710185);
                                if (method == null) {
                                    int kind = View.resolveSize(0, 0) + 34;
                                    char seedChar = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
                                    float distance = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ReflectionCache.loadClass(kind, seedChar,
                                            (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 1194);
                                    byte zero = (byte) 0;
                                    byte seed = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, seed, (byte) (seed + 3), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = type.getMethod(methodName, types);
                                    methods.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break body;
                            }
                            mixed[index] = charValue;
                        } else {
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(2014389375);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                            >> 16) + 69,
                                            (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 32226),
                                            934 - View.resolveSizeAndState(0, 0, 0));
                                    byte zero = (byte) 0;
                                    byte seed = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, seed, (byte) (seed | 0x39), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = type.getMethod(methodName, types);
                                    methods.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break body;
                            }
                            mixed[index] = charValue;
                        }
                        // Feeding each output character into the next position's call chains the
                        // positions together; the first position sees '\0'.
                        previous = mixed[cursor.index];
                        // As in decodeShifted, the loop relies on this reflected call with the
                        // cursor to advance cursor.index.
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(625315228);
                            if (method == null) {
                                int kind = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 51;
                                char seedChar = (char) Drawable.resolveOpacity(0, 0);
                                float minVolume = AudioTrack.getMinVolume();
                                method = ((Class) ReflectionCache.loadClass(kind, seedChar,
                                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 41))
                                        .getMethod("", Object.class, Object.class);
                                methods.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break body;
                        }
                    }
                }
                // The else path rotates left by rotation places, the same as decodeShifted:
                // "abcde" with rotation 2 gives "cdeab".
                if (rotation > 0) {
                    int step = decodeCount + 105;
                    decodeFlag = step % 128;
                    if ((step % 2 == 0 ? 1 : 0) != 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 1, length);
                        System.arraycopy(copy, 1, chars, length / rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, length - rotation);
                    } else {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                }
                // Unlike the mixing loop, this loop advances cursor.index directly.
                if (reverse) {
                    char[] reversed = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int index = cursor.index;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = chars[length - index - 1];
                        index++;
                        cursor.index = index;
                    }
                    chars = reversed;
                }
                // Subtracts spec[2] from every character; for example, 'd' (100) minus 3 gives
                // 'a'.
                if ((subtract > 0 ? 55 : 8) == 55) {
                    int index = 0;
                    while (true) {
                        cursor.index = index;
                        index = cursor.index;
                        if ((index < length ? 1 : 0) == 0) {
                            break;
                        }
                        chars[index] -= spec[2];
                        index++;
                    }
                }
                String text = new String(chars);
                int step = decodeCount + 45;
                decodeFlag = step % 128;
                int parity = step % 2;
                out[0] = text;
                return;
            }
            // Same unwrapping as in decodeShifted, so a failure inside a reflected helper surfaces
            // as its original exception.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * On the odd-parity path, the key is derived from the value, a new instance is stored only if
     * the key is absent, and the stored instance is returned, so equal values share one object. A
     * negative value makes the constructor throw before anything is stored.
     */
    private static Object getOrCreate(Object[] args) {
        int intValue = ((Number) args[0]).intValue();
        int step = flowCount + 117;
        flowFlag = step % 128;
        if ((step % 2 == 0 ? 15 : 88) != 15) {
            Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(intValue)},
                    1232476270, -1232476269, intValue);
            Hashtable instances = INSTANCES;
            if (!instances.containsKey(key)) {
                instances.put(key, new LabelCode(intValue));
                int putStep = flowCount + 19;
                flowFlag = putStep % 128;
                int putParity = putStep % 2;
            }
            return (LabelCode) instances.get(key);
        }
        Integer key = (Integer) BitOps.call(new Object[]{Integer.valueOf(intValue)},
                1232476270, -1232476269, intValue);
        INSTANCES.containsKey(key);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the shared inputs that decodeTable and decodeShifted read, charTable and charKey.
     */
    static void keySeed() {
        charTable = new char[]{};
        charKey = -952213035;
    }

    /**
     * Returns the shared instance for value through the same path that of uses.
     */
    private static LabelCode forValue(int value) {
        return (LabelCode) dispatch(new Object[]{Integer.valueOf(value)}, 1878382155, -1878382155, value);
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        int step = flowFlag + 55;
        flowCount = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reads the number from the wrapped EnumeratedValue; the counter updates around the read
     * decide which exit is taken.
     */
    private BigInteger getValue() {
        int step = flowFlag + 73;
        flowCount = step % 128;
        int parity = step % 2;
        BigInteger result = value.getValue();
        int nextStep = flowCount + 3;
        flowFlag = nextStep % 128;
        if ((nextStep % 2 == 0 ? 77 : 17) == 17) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String toString() {
        int intValue = getValue().intValue();
        String label;
        resolve: {
            if (intValue >= 0) {
                int step = flowFlag + 117;
                int count = step % 128;
                flowCount = count;
                int parity = step % 2;
                if ((intValue > 10 ? 79 : 49) == 49) {
                    label = LABELS[intValue];
                    count += 47;
                    flowFlag = count % 128;
                    int nextParity = count % 2;
                    break resolve;
                }
            }
            int rotation = 1 - KeyEvent.normalizeMetaState(0);
            int offset = (android.os.Process.myPid() >> 22) + 137;
            int length = 7 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] out = new Object[1];
            decodeShifted(rotation, offset, false, "", length, out);
            label = ((String) out[0]).intern();
        }
        StringBuilder builder = new StringBuilder();
        Object[] out = new Object[1];
        decodeTable(true, new int[]{}, "", out);
        return builder.append(((String) out[0]).intern()).append(label).toString();
    }

    /**
     * Rejects negative values with an IllegalArgumentException whose message comes from
     * decodeTable, so every constructed instance, and every entry of INSTANCES, holds a value of 0
     * or more.
     */
    private LabelCode(int value) {
        if (value >= 0) {
            this.value = new EnumeratedValue(value);
            return;
        }
        Object[] out = new Object[1];
        decodeTable(false, new int[]{}, "", out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * A null source gives null. Otherwise the source is converted through EnumeratedValue.of, its
     * int value is taken, and the shared instance for that value is returned on the odd-parity
     * path.
     */
    public static LabelCode of(Object source) {
        int count = flowCount;
        int step = count + 87;
        flowFlag = step % 128;
        int parity = step % 2;
        if ((source != null ? 1 : 0) != 1) {
            return null;
        }
        count += 79;
        flowFlag = count % 128;
        int branch = count % 2 == 0 ? 0 : 1;
        int intValue = EnumeratedValue.of(source).getIntValue();
        if (branch == 1) {
            return (LabelCode) dispatch(new Object[]{Integer.valueOf(intValue)}, 1878382155,
                    -1878382155, intValue);
        }
        LabelCode labelCode = (LabelCode) dispatch(new Object[]{Integer.valueOf(intValue)}, 1878382155,
                -1878382155, intValue);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a reflected method name from the name byte table into out[0].
    private static void decodeName(int offsetSeed, short lengthSeed, int valueSeed, Object[] out) {
        int size = 1 - lengthSeed * 4;
        int position = 3 - offsetSeed * 2;
        byte[] bytes = nameBytes;
        int current = valueSeed + 65;
        byte[] result = new byte[size];
        int last = size - 1;
        int index;
        // With no table, the start position is folded into the first byte; the loop still writes
        // that byte before it checks whether it is done.
        if (bytes == null) {
            current = position + current;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            result[index] = (byte) current;
            if (index == last) {
                // This String constructor takes each byte as the low eight bits of a char with a
                // zero high byte, so no charset is applied.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = bytes[position];
            index++;
            current += delta;
        }
    }

    /**
     * Sets the table decodeName reads; the static initializer calls this first.
     */
    static void initNameBytes() {
        nameBytes = new byte[]{};
        nameSeed = 76;
    }

    /**
     * Because T is erased, any Throwable, checked or not, leaves through this cast unchanged;
     * returning RuntimeException lets callers write throw sneakyThrow(e), so their catch blocks
     * still end in a throw statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
