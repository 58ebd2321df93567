/*
 * Maps algorithm identifiers to signature algorithm names and applies encoded algorithm parameters
 * to a java.security.Signature. The names come from a fixed keyNames table, from special forms
 * built when parameters are present, from security provider properties, or finally from
 * Key2.dispatch. Every literal string it needs is produced at run time by decryptString or
 * transformString. Both call methods that are found by reflection, cached in MethodCache.methods,
 * and named through buildName from stringTable. The static initializer must run initBytes and
 * initConstants before it decodes the table entries. Several methods also step shared static
 * counters modulo 128, and the parity of a step picks the branch.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PSSParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so the first call into any of them runs the static initializer, which
 * decodes four names into keyNames.
 */
final class StringCrypto {

    /**
     * The static initializer sets this to 0 and initBytes then makes it 127, so the later
     * expressions mask & 1 and mask & 0xc give 1 and 12 as byte arguments for buildName.
     */
    private static int mask;
    /**
     * buildName reads this as a run of deltas starting at position second * 2 + 4; initBytes
     * assigns it from the static initializer.
     */
    private static byte[] stringTable = null;
    /**
     * Assigned last in the static initializer; lookupName and applySignatureParameters treat
     * parameters that this matches as if they were absent.
     */
    private static final StringDecoder4 decoder;
    /**
     * Identifier-to-name table filled once in the static initializer with four entries; lookupName
     * consults it only after the parameter-based special forms.
     */
    private static final Map<Key2, String> keyNames;
    /**
     * Sent, together with each shifted char, to the reflective per-char transform in
     * transformString; initConstants sets it.
     */
    private static int keyMask;
    /**
     * Combined with a fixed constant and XORed into every value decryptString gets back, so each
     * decoded char depends on it; initConstants sets it.
     */
    private static long xorKey;
    /**
     * counterA and counterB are advanced from each other in decryptString and transformString and
     * kept in 0..127 by % 128.
     */
    private static int counterA;
    private static int stateNext;
    /**
     * stateIndex and stateNext are stepped from each other modulo 128 by the name, encoding and
     * parameter methods, and the parity of some steps picks which branch runs.
     */
    private static int stateIndex;
    private static int counterB;

    /**
     * Ignores its three int arguments and forwards args to dispatchCipher, so args[0] must be a
     * CipherProvider.
     */
    public static Object dispatch(Object[] args, int tag, int tagComplement, int time) {
        return dispatchCipher(args);
    }

    // Decodes an obfuscated string into out[0], one reflective step per char
    private static void decryptString(String input, int key, Object[] out) {
        // Any failure, including the unwrapped cause of a reflective call, leaves through rethrow
        // unchanged, so callers can receive checked exceptions that no throws clause lists.
        try {
            // With counterB at its initial 1, step is 52, counterA becomes 52 and the even branch
            // below does the decoding.
            int step = counterB + 51;
            counterA = step % 128;
            if (step % 2 == 0) {
                // A null input gives a null array, and chars.length then throws a
                // NullPointerException, so callers must pass a string.
                char[] chars = (input != null) ? input.toCharArray() : null;
                // state carries the key and the current index between this method and the
                // reflective methods, which receive it as their Object arguments.
                DecryptState state = new DecryptState();
                state.key = key;
                int length = chars.length;
                // One long per input char, filled in the first pass and narrowed to chars in the
                // second.
                long[] keys = new long[length];
                state.index = 0;
                Throwable error;
                // The index is never incremented here; each iteration relies on the second
                // reflective call, which receives state, to move state.index forward, and the loop
                // ends when it reaches chars.length.
                while (true) {
                    int index = state.index;
                    if (index < chars.length) {
                        int charStep = counterA + 51;
                        counterB = charStep % 128;
                        int charParity = charStep % 2;
                        char c = chars[index];
                        Map methods;
                        long value;
                        try {
                            Object[] args = new Object[3];
                            args[2] = state;
                            args[1] = state;
                            args[0] = (int) c;
                            // Method objects are cached by int key, so the class load and
                            // getMethod lookup below happen only on the first miss for each key.
                            methods = MethodCache.methods;
                            Object method = methods.get(-948056705);
                            if (method == null) {
                                Class type = (Class) MethodCache.loadClass(MotionEvent.axisFromString("")
                                        + 70, (char) (32226 - TextUtils.getTrimmedLength("")),
                                        934 - KeyEvent.getDeadChar(0, 0));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                // With third equal to 0, buildName computes length 1 - 0 * 3 = 1,
                                // so the method name is a single character.
                                buildName(first, second, (byte) second, name);
                                // The per-char method takes (int, Object, Object) and returns a
                                // boxed Long, which the cast below unboxes.
                                method = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                                methods.put(-948056705, method);
                            }
                            value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Storing the throwable and leaving the loop lets the one handler
                            // after the loops unwrap and rethrow it.
                            error = e;
                            break;
                        }
                        // Only the low 16 bits of this XOR survive, because the second pass casts
                        // each stored long to char.
                        keys[index] = value ^ (xorKey ^ 0x34278295192ff578L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // Uses the same cache key as the advance call in the second pass, so
                            // whichever pass misses first loads the method for both.
                            Object method = methods.get(-1317872680);
                            if (method == null) {
                                int classIndex = 46 - Color.green(0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class type = (Class) MethodCache.loadClass(classIndex,
                                        (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 43183),
                                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1106);
                                // mask is 127 by now, so first is 1 and second is 0; third is 0,
                                // so buildName again builds a one-byte name.
                                byte first = (byte) (mask & 1);
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                buildName(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        int nextStep = counterB + 21;
                        counterA = nextStep % 128;
                        int nextParity = nextStep % 2;
                        continue;
                    }
                    // state.index is reset because the first pass left it at chars.length; the
                    // output has exactly one char per input char.
                    char[] result = new char[length];
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if (position >= chars.length) {
                            out[0] = new String(result);
                            return;
                        }
                        // The double cast keeps only the low 16 bits of the stored long.
                        result[position] = (char) (int) keys[position];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = MethodCache.methods;
                            Object method = methods.get(-1317872680);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                float distance = PointF.length(0.0F, 0.0F);
                                Class type = (Class) MethodCache.loadClass(47
                                        - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                        (char) (43184 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1)),
                                        1106 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                                byte first = (byte) (mask & 1);
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                buildName(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1317872680, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                    }
                    break;
                }
                // Method.invoke wraps a thrown exception in InvocationTargetException, so the
                // cause is rethrown when present, which surfaces the original exception instead of
                // the wrapper.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Precondition: input has at least length chars and rotation is at most length, otherwise
     * array access or arraycopy throws; a rotation of 0 or less skips rotating, and a length of 0
     * yields an empty string.
     */
    private static void transformString(int rotation, int offset, boolean reverse, String input, int length,
            Object[] out) {
        // Shift each char, transform it with keyMask, then rotate and optionally reverse
        try {
            Object source;
            if (input != null) {
                source = input.toCharArray();
                int step = counterA + 45;
                counterB = step % 128;
                int parity = step % 2;
            } else {
                source = input;
            }
            // chars is null when input is null, so chars[index] then throws unless length is 0.
            char[] chars = (char[]) source;
            // state holds the loop index, the current raw char and the rotation amount, and is
            // passed to the reflective advance method.
            ShiftState state = new ShiftState();
            char[] buf = new char[length];
            state.index = 0;
            Throwable error;
            outer:
            while (true) {
                int index = state.index;
                if (index < length) {
                    // The offset is added before the transform, with char arithmetic wrapping at
                    // 16 bits, and the raw input char is kept in state.current.
                    char c = buf[index] = (char) (offset + (state.current = chars[index]));
                    int currentKey = keyMask;
                    Map methods;
                    char value;
                    try {
                        Object[] args = new Object[2];
                        args[1] = currentKey;
                        args[0] = (int) c;
                        methods = MethodCache.methods;
                        Object method = methods.get(-1852852329);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class type = (Class) MethodCache.loadClass(44 - (degrees
                                    > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                    (char) (46746 - TextUtils.getOffsetBefore("", 0)),
                                    725 - Drawable.resolveOpacity(0, 0));
                            byte first = (byte) -stringTable[1];
                            byte second = (byte) 0;
                            Object[] name = new Object[1];
                            buildName(first, second, (byte) second, name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[2];
                            types[1] = types[0] = int.class;
                            // The per-char transform is looked up with two int parameters and
                            // returns a boxed Character.
                            method = type.getMethod(methodName, types);
                            methods.put(-1852852329, method);
                        }
                        value = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    // The transformed char replaces the shifted one written at the top of this
                    // iteration.
                    buf[index] = value;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // The advance method takes state twice; because this loop never increments
                        // the index itself, it ends only when that call moves state.index up to
                        // length.
                        Object method = methods.get(1146700402);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class type = (Class) MethodCache.loadClass(41
                                    - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                    (char) Gravity.getAbsoluteGravity(0, 0), 474 - TextUtils.indexOf("", '0', 0));
                            byte first = (byte) (mask & 0xc);
                            byte second = (byte) 0;
                            Object[] name = new Object[1];
                            buildName(first, second, (byte) second, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1146700402, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    int step = counterA + 19;
                    counterB = step % 128;
                    int parity = step % 2;
                    continue;
                }
                // Rotation happens after every char is transformed, so it moves transformed chars,
                // not raw ones.
                if (rotation > 0) {
                    int step = counterB + 41;
                    counterA = step % 128;
                    int parity = step % 2;
                    state.shift = rotation;
                    char[] tmp = new char[length];
                    // A full copy is needed because both arraycopy calls below must read the
                    // original order while they write into buf.
                    System.arraycopy(buf, 0, tmp, 0, length);
                    // The first rotation chars go to the tail and the rest move to the front, a
                    // left rotation; for example, "abcde" with rotation 2 becomes "cdeab".
                    System.arraycopy(tmp, 0, buf, length - state.shift, state.shift);
                    System.arraycopy(tmp, state.shift, buf, 0, length - state.shift);
                }
                if (reverse) {
                    // Reversal writes into a fresh array and runs after rotation, so with length 5
                    // position 0 takes buf[4], and "cdeab" becomes "baedc".
                    char[] tmp = new char[length];
                    // Reset because the transform loop left state.index at length; this loop again
                    // relies on the advance call to move it.
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if (position >= length) {
                            buf = tmp;
                            break;
                        }
                        tmp[position] = buf[length - position - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = MethodCache.methods;
                            Object method = methods.get(1146700402);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                int classIndex = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 40;
                                char tag = (char) (-1 - TextUtils.indexOf("", '0'));
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class type = (Class) MethodCache.loadClass(classIndex, tag,
                                        476 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
                                byte first = (byte) (mask & 0xc);
                                byte second = (byte) 0;
                                Object[] name = new Object[1];
                                buildName(first, second, (byte) second, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1146700402, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            // Leaving through the outer label skips building the result and
                            // reaches the shared unwrap-and-rethrow below.
                            break outer;
                        }
                    }
                }
                out[0] = new String(buf);
                return;
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Must run before decryptString or transformString, which read xorKey and keyMask; the static
     * initializer calls it before decoding the keyNames entries.
     */
    static void initConstants() {
        keyMask = -952213036;
        xorKey = -4982993435067009310L;
    }

    /**
     * Overwrites the mask value set just before it in the static initializer, so mask ends as 127;
     * stringTable must be set before buildName runs on any cache miss.
     */
    static void initBytes() {
        stringTable = new byte[]{};
        mask = 127;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(x) so the compiler treats the
     * call as ending the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Appends data in lines that each end with separator: more than 20 bytes give a header, the
     * first 20 bytes, and then each further chunk of up to 20 bytes behind an indent string; 20
     * bytes or fewer are encoded in one piece after a different header.
     */
    static void appendEncoded(byte[] data, StringBuffer buffer, String separator) {
        int step = stateIndex + 79;
        int next = step % 128;
        stateNext = next;
        int parity = step % 2;
        // Exactly 20 bytes and an empty array both take the short path below.
        if (data.length > 20) {
            next += 119;
            stateIndex = next % 128;
            int nextParity = next % 2;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int rotation = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 5;
            int offset = 91 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            int length = ExpandableListView.getPackedPositionChild(0L) + 24;
            Object[] header = new Object[1];
            transformString(rotation, offset, false,
                    "",
                    length, header);
            buffer.append(((String) header[0]).intern());
            buffer.append(Codec.encode(data, 0, 20));
            buffer.append(separator);
            int loopStart = stateNext + 49;
            stateIndex = loopStart % 128;
            int loopStartParity = loopStart % 2;
            // The first 20 bytes were written with the header, so chunking starts at offset 20.
            int position = 20;
            while (position < data.length) {
                String chunk;
                // The condition holds while more than 20 bytes remain; for 45 bytes, position 20
                // takes bytes 20..40, and position 40 falls to the else branch with the last 5
                // bytes.
                if (position < data.length - 20) {
                    int chunkStep = stateNext + 27;
                    stateIndex = chunkStep % 128;
                    int chunkParity = chunkStep % 2;
                    int key = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 44543;
                    Object[] indent = new Object[1];
                    decryptString("",
                            key, indent);
                    buffer.append(((String) indent[0]).intern());
                    chunk = Codec.encode(data, position, 20);
                } else {
                    int key = 44543 - KeyEvent.keyCodeFromString("");
                    Object[] indent = new Object[1];
                    decryptString("",
                            key, indent);
                    buffer.append(((String) indent[0]).intern());
                    // The final chunk takes whatever remains, from 1 to 20 bytes; with 40 bytes,
                    // position 20 lands here and encodes the last 20.
                    chunk = Codec.encode(data, position, data.length - position);
                }
                buffer.append(chunk);
                buffer.append(separator);
                // The position advances by 20 on each pass, so after the final partial chunk it
                // passes data.length and the loop ends.
                position += 20;
                int loopStep = stateIndex + 3;
                stateNext = loopStep % 128;
                int loopParity = loopStep % 2;
            }
            return;
        }
        int rotation = ImageFormat.getBitsPerPixel(0) + 7;
        int offset = (KeyEvent.getMaxKeyCode() >> 16) + 91;
        int length = 22 - ImageFormat.getBitsPerPixel(0);
        Object[] header = new Object[1];
        transformString(rotation, offset, false,
                "",
                length, header);
        buffer.append(((String) header[0]).intern());
        // Short arrays go through Codec.dispatch as one piece, with the current time truncated to
        // int as its last argument.
        buffer.append((String) Codec.dispatch(new Object[]{data}, 1172244384, -1172244384,
                (int) System.currentTimeMillis()));
        buffer.append(separator);
    }

    /**
     * Reads args[0] as a CipherProvider and returns whether its algorithm identifier is in
     * KeyStringsPrimary.stateNext; the parity of stateNext + 33 picks which branch runs.
     */
    private static Object dispatchCipher(Object[] args) {
        CipherProvider p = (CipherProvider) args[0];
        int step = stateNext + 33;
        stateIndex = step % 128;
        if (step % 2 == 0) {
            return KeyStringsPrimary.stateNext.contains((PayloadWriter) p.algorithm());
        }
        KeyStringsPrimary.stateNext.contains((PayloadWriter) p.algorithm());
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Looks up two provider properties, each named by a decoded prefix followed by the id's string
     * form, and returns the first one that is not null; the second prefix is built with reverse
     * set, and null comes back when neither property exists.
     */
    private static String findInProvider(Provider provider, Key2 id) {
        StringBuilder builder = new StringBuilder();
        int rotation = 19 - TextUtils.getCapsMode("", 0, 0);
        int offset = 122 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        int length = (android.os.Process.myPid() >> 22) + 20;
        Object[] prefix = new Object[1];
        transformString(rotation, offset, false,
                "",
                length, prefix);
        // Provider.getProperty returns null for a missing key, which sends control to the second
        // lookup.
        String property = provider.getProperty(builder.append(((String) prefix[0]).intern()).append(id).toString());
        if (property != null) {
            int step = stateNext + 57;
            stateIndex = step % 128;
            int parity = step % 2;
            return property;
        }
        // A fresh builder keeps the first prefix out of the second property name.
        StringBuilder aliasBuilder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        int aliasRotation = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 15;
        int aliasOffset = TextUtils.indexOf("", "", 0, 0) + 118;
        int aliasLength = 24 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        Object[] aliasPrefix = new Object[1];
        transformString(aliasRotation, aliasOffset, true,
                "",
                aliasLength, aliasPrefix);
        String aliasProperty = provider.getProperty(
                aliasBuilder.append(((String) aliasPrefix[0]).intern()).append(id).toString());
        if (aliasProperty == null) {
            int step = stateIndex + 7;
            stateNext = step % 128;
            if (step % 2 == 0) {
                try {
                    int unused = 12 / 0;
                    return null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return null;
        }
        int step = stateIndex + 65;
        stateNext = step % 128;
        if (step % 2 != 0) {
            return aliasProperty;
        }
        try {
            int unused = 60 / 0;
            return aliasProperty;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Removes the first '-' from the id's name, unless the dash is at index 0 or the name starts
     * with a decoded prefix; only that first dash goes, so a name with dashes at indexes 3 and 6
     * keeps the second.
     */
    private static String stripDash(Key2 id) {
        int step = stateIndex + 37;
        stateNext = step % 128;
        int parity = step % 2;
        String s = StringTable3.nameOf(id);
        int idx = s.indexOf('-');
        if (idx > 0) {
            int innerStep = stateNext + 1;
            stateIndex = innerStep % 128;
            boolean even = innerStep % 2 == 0;
            // The parity of stateIndex + 37 + 1 picks how the decode key is formed, but both
            // branches apply the same startsWith test before the dash is removed.
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            if (even) {
                Object[] prefix = new Object[1];
                decryptString("",
                        (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 4057,
                        prefix);
                if (s.startsWith(((String) prefix[0]).intern())) {
                    return s;
                }
            } else {
                int key = 24153 % (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                Object[] prefix = new Object[1];
                decryptString("", key, prefix);
                if (s.startsWith(((String) prefix[0]).intern())) {
                    return s;
                }
            }
            // Joining the text on both sides of idx drops exactly one char, so the result is one
            // shorter than the name.
            s = s.substring(0, idx) + s.substring(idx + 1);
        }
        return s;
    }

    /**
     * Parameters that are present and not matched by decoder lead to two special forms; when those
     * do not apply, the keyNames table is checked and then resolveName, so the special forms take
     * precedence over the table.
     */
    static String lookupName(CipherProvider p0) {
        Asn1Element e = p0.parameters();
        if (e != null) {
            int step = stateIndex + 97;
            stateNext = step % 128;
            int parity = step % 2;
            if (!decoder.matches(e)) {
                if (p0.algorithm().matches((PayloadWriter) AlgorithmIds.parameterizedId)) {
                    // The name comes from the inner algorithm identifier of the decoded
                    // parameters, passed through stripDash, followed by a decoded suffix.
                    TeaStringDecoder x = TeaStringDecoder.from(e);
                    StringBuilder builder = new StringBuilder()
                            .append(stripDash(x.inner().algorithm()));
                    int key = 16649 - Color.blue(0);
                    Object[] suffix = new Object[1];
                    decryptString("", key, suffix);
                    return builder.append(((String) suffix[0]).intern()).toString();
                }
                if (p0.algorithm().matches((PayloadWriter) Asn1Convertible.sequenceId)) {
                    // Here the first element of the parameter sequence serves as the identifier,
                    // followed by a different suffix from transformString.
                    Asn1Sequence s = Asn1Sequence.from(e);
                    StringBuilder builder = new StringBuilder()
                            .append(stripDash((Key2) s.get(0)));
                    int rotation = 5 - (KeyEvent.getMaxKeyCode() >> 16);
                    int offset = Color.rgb(0, 0, 0) + 16777334;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int length = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 8;
                    Object[] suffix = new Object[1];
                    transformString(rotation, offset, false, "", length, suffix);
                    return builder.append(((String) suffix[0]).intern()).toString();
                }
            }
        }
        // Also reached when parameters are present but the algorithm matches neither special
        // identifier.
        String named = keyNames.get(p0.algorithm());
        if (named == null) {
            // Identifiers missing from the table fall through to the provider property search.
            return resolveName(p0.algorithm());
        }
        int step = stateNext + 1;
        stateIndex = step % 128;
        if (step % 2 == 0) {
            return named;
        }
        try {
            int unused = 46 / 0;
            return named;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Checks one named provider first, then every installed provider in Security.getProviders
     * order except that one, and finally falls back to Key2.dispatch; the first property found
     * wins, so provider order decides between providers that both define a name.
     */
    private static String resolveName(Key2 p0) {
        int key = 16649 - Drawable.resolveOpacity(0, 0);
        Object[] providerName = new Object[1];
        decryptString("", key, providerName);
        // Security.getProvider returns null when no provider of that name is installed, and the
        // search then covers every installed provider.
        Provider provider = Security.getProvider(((String) providerName[0]).intern());
        if (provider != null) {
            int step = stateNext + 11;
            stateIndex = step % 128;
            int parity = step % 2;
            String name = findInProvider(provider, p0);
            if (name != null) {
                int foundStep = stateIndex + 83;
                int next = stateNext = foundStep % 128;
                int foundParity = foundStep % 2;
                int lastStep = next + 79;
                stateIndex = lastStep % 128;
                int lastParity = lastStep % 2;
                return name;
            }
        }
        Provider[] providers = Security.getProviders();
        for (int i = 0; i != providers.length; i++) {
            Provider candidate = providers[i];
            // The identity comparison skips the provider already searched; when provider is null,
            // nothing is skipped.
            if (provider != candidate) {
                String name = findInProvider(candidate, p0);
                if (name != null) {
                    return name;
                }
            }
        }
        // Reached only when no provider defines either property for p0.
        String name = (String) Key2.dispatch(new Object[]{p0}, -1125961844, 1125961845,
                System.identityHashCode(p0));
        int step = stateNext + 85;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            try {
                int unused = 24 / 0;
                return name;
            } catch (Throwable e) {
                throw e;
            }
        }
        return name;
    }

    /**
     * Changes signature only when params is non-null, is not matched by decoder, and the
     * signature's algorithm name ends with a decoded suffix; both parsing failures are reported as
     * SignatureException with a decoded prefix and the cause's message.
     */
    static void applySignatureParameters(Signature signature, Asn1Element params) throws NoSuchAlgorithmException,
            SignatureException, InvalidKeyException {
        check:
        {
            if (params != null && !decoder.matches(params)) {
                // The parameters use the signature's own algorithm name and provider, so the spec
                // comes from the same implementation that will consume it;
                // NoSuchAlgorithmException propagates to the caller.
                AlgorithmParameters parameters = AlgorithmParameters.getInstance(signature.getAlgorithm(),
                        signature.getProvider());
                try {
                    // init must succeed before getParameterSpec below is called; an IOException
                    // from malformed bytes is turned into a SignatureException.
                    parameters.init(params.toPayloadWriter().getEncoded());
                } catch (IOException e) {
                    StringBuilder builder = new StringBuilder();
                    int rotation = TextUtils.indexOf("", "", 0, 0) + 20;
                    int offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 125;
                    int length = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 33;
                    Object[] message = new Object[1];
                    transformString(rotation, offset, false,
                            "",
                            length, message);
                    String text = builder.append(((String) message[0]).intern()).append(e.getMessage()).toString();
                    throw new SignatureException(text);
                }
                int step = stateNext + 55;
                stateIndex = step % 128;
                // The parity of stateNext + 55 picks one of two ways to produce the suffix, and
                // both feed the same endsWith test.
                if (step % 2 != 0) {
                    String algorithm = signature.getAlgorithm();
                    int rotation = ViewConfiguration.getEdgeSlop() * 15 + 2;
                    int offset = 50 << TextUtils.indexOf("", 'K', 0);
                    int length = 5 - (ViewConfiguration.getScrollBarFadeDuration() >>> 19);
                    Object[] suffix = new Object[1];
                    transformString(rotation, offset, false, "", length, suffix);
                    if (!algorithm.endsWith(((String) suffix[0]).intern())) {
                        // Leaving the labelled block skips setParameter, so the signature keeps
                        // its current parameters.
                        break check;
                    }
                } else {
                    String algorithm = signature.getAlgorithm();
                    int rotation = (ViewConfiguration.getEdgeSlop() >> 16) + 4;
                    int offset = 95 - TextUtils.indexOf("", '0', 0);
                    int length = 4 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    Object[] suffix = new Object[1];
                    transformString(rotation, offset, true, "", length, suffix);
                    if (!algorithm.endsWith(((String) suffix[0]).intern())) {
                        break check;
                    }
                }
                try {
                    // getParameterSpec and setParameter can throw subclasses of
                    // GeneralSecurityException, such as InvalidParameterSpecException or
                    // InvalidAlgorithmParameterException, which are caught below.
                    signature.setParameter(parameters.getParameterSpec(PSSParameterSpec.class));
                    return;
                } catch (GeneralSecurityException e) {
                    StringBuilder builder = new StringBuilder();
                    int rotation = 12 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                    int offset = 128 - (KeyEvent.getMaxKeyCode() >> 16);
                    int length = 33 - TextUtils.indexOf("", "", 0, 0);
                    Object[] message = new Object[1];
                    transformString(rotation, offset, false,
                            "",
                            length, message);
                    String text = builder.append(((String) message[0]).intern()).append(e.getMessage()).toString();
                    throw new SignatureException(text);
                }
            }
        }
        int step = stateNext + 49;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            try {
                int unused = 90 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static boolean checkAlgorithm(CipherProvider provider) {
        return (Boolean) dispatch(new Object[]{provider}, -161732119, 161732119, (int) System.currentTimeMillis());
    }

    // Builds a reflective method name from stringTable into out[0]
    private static void buildName(byte first, byte second, byte third, Object[] out) {
        // The walk starts with length = 1 - 3 * third, position = 2 * second + 4 and value = first
        // + 97; each further byte is the previous one plus table[position], so third 0 gives one
        // byte without reading table, and third -1 gives four bytes.
        byte[] table = stringTable;
        int length = 1 - third * 3;
        int position = second * 2 + 4;
        int value = first + 97;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            value = position + value;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // the char of its unsigned value.
                out[0] = new String(bytes, 0);
                return;
            }
            value += table[position];
            position++;
            index = nextIndex;
        }
    }

    static {
        // Order matters: initBytes and initConstants must come before the decodes that fill
        // keyNames, and counterB = 1 makes the first decryptString step even; if any decode
        // throws, class initialization fails and later uses of the class get an error.
        mask = 0;
        initBytes();
        counterA = 0;
        counterB = 1;
        stateIndex = 0;
        stateNext = 1;
        initConstants();
        // Three entries are decoded with decryptString and one with transformString using reverse,
        // and each result is interned before it is stored.
        keyNames = new HashMap<>();
        Key2 primaryId = KnownIds.primaryId;
        int primaryKey = View.MeasureSpec.getSize(0) + 45119;
        Object[] primaryName = new Object[1];
        decryptString("", primaryKey, primaryName);
        keyNames.put(primaryId, ((String) primaryName[0]).intern());
        Key2 secondaryId = KnownIds.secondaryId;
        int rotation = Color.rgb(0, 0, 0) + 16777219;
        int offset = 95 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        int length = TextUtils.getOffsetAfter("", 0) + 5;
        Object[] secondaryName = new Object[1];
        transformString(rotation, offset, true, "", length, secondaryName);
        keyNames.put(secondaryId, ((String) secondaryName[0]).intern());
        Key2 extraId = ExtraIds.id;
        int extraKey = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 55949;
        Object[] extraName = new Object[1];
        decryptString("", extraKey, extraName);
        keyNames.put(extraId, ((String) extraName[0]).intern());
        Key2 namedId = Asn1Convertible.namedId;
        int namedKey = (ViewConfiguration.getTapTimeout() >> 16) + 55949;
        Object[] namedName = new Object[1];
        decryptString("", namedKey, namedName);
        keyNames.put(namedId, ((String) namedName[0]).intern());
        // decoder is final and is assigned after the table is filled; nothing in this initializer
        // reads it.
        decoder = DecoderDefaults.instance;
        int step = stateIndex + 71;
        stateNext = step % 128;
        int parity = step % 2;
    }
}
