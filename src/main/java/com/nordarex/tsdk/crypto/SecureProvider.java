/*
 * Chooses the Provider that ProviderWrapper wraps: loadProvider decodes a provider name with
 * decodeString, looks it up in java.security.Security, and falls back to one shared
 * CryptoProvider6 when the registered entry is not of that type. decodeString resolves its helper
 * methods by reflection, caching them in ReflectionCache.methods under integer keys, and getResult
 * builds those method names. The static block runs init first so that decode_bytes is set before
 * any name is built.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

public final class SecureProvider extends ProviderWrapper {
    private static byte[] decode_bytes;
    private static int decode_key;
    /**
     * Assigned only inside the synchronized loadProvider and marked volatile, so every later
     * SecureProvider reuses the same CryptoProvider6.
     */
    private static volatile Provider cachedProvider;
    private static int flowCounter;
    private static int flowSeed;
    private static int providerFlowCounter;
    private static int providerFlowSeed;
    /**
     * Both flags are set true in the static block and never reassigned in this class, so
     * decodeString takes the byte path and returns from it; the char and codes paths run only when
     * these flags are false.
     */
    private static boolean useCharInput;
    private static boolean useByteInput;
    private static int decodeSeed;
    private static char[] decode_table;

    static {
        init();
        flowCounter = 0;
        flowSeed = 1;
        providerFlowCounter = 0;
        providerFlowSeed = 1;
        useCharInput = true;
        useByteInput = true;
        decodeSeed = 1517327176;
        decode_table = new char[]{'\u930a', '\u930b'};
    }

    // Decodes an obfuscated string through the lookup table and stores it in result[0].
    private static void decodeString(String charSource, String byteSource, int[] codes, int offset, Object[] result) {
        try {
            // ISO-8859-1 maps chars 0 to 255 to bytes of the same value, but values above 127 come
            // back as negative Java bytes, which lower the table index below offset.
            byte[] byteInput = byteSource != null ? byteSource.getBytes("ISO-8859-1") : null;
            char[] charInput = charSource != null ? charSource.toCharArray() : null;
            DecodeCursor cursor = new DecodeCursor();
            char[] table = SecureProvider.decode_table;
            Throwable failure;
            decoding: {
                if (table != null) {
                    int length = table.length;
                    char[] decodedTable = new char[length];
                    int index = 0;
                    while (index < length) {
                        // With flowSeed at its initial 1, step is 108, which is even, so the else
                        // branch runs and index advances by one per entry.
                        int step = flowSeed + 107;
                        flowCounter = step % 128;
                        if (step % 2 != 0) {
                            char c = table[index];
                            char value;
                            try {
                                Object[] args = {(int) c};
                                // On the first miss the class is loaded, getResult builds the
                                // method name, and the Method is stored under this key. Both
                                // branches fill the same key, so later calls skip the reflective
                                // lookup.
                                Map methodCache = ReflectionCache.methods;
                                Object method = methodCache.get(437526885);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(51 - Color.blue(0),
                                            (char) (15254 - View.MeasureSpec.getSize(0)),
                                            423 - MotionEvent.axisFromString(""));
                                    byte start = (byte) 0;
                                    byte span = (byte) (start + 3);
                                    Object[] name = new Object[1];
                                    getResult(start, span, (byte) (span - 3), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methodCache.put(437526885, method);
                                }
                                // The method is static (null receiver), takes an int and returns a
                                // Character; a wrong return type fails the cast inside the try and
                                // ends as the thrown failure.
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decoding;
                            }
                            decodedTable[index] = value;
                            index += 0;
                        } else {
                            char c = table[index];
                            char value;
                            try {
                                Object[] args = {(int) c};
                                Map methodCache = ReflectionCache.methods;
                                Object method = methodCache.get(437526885);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(51
                                            - TextUtils.getOffsetBefore("", 0),
                                            (char) (15254 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                            View.MeasureSpec.makeMeasureSpec(0, 0) + 424);
                                    byte start = (byte) 0;
                                    byte span = (byte) (start + 3);
                                    Object[] name = new Object[1];
                                    getResult(start, span, (byte) (span - 3), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methodCache.put(437526885, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decoding;
                            }
                            decodedTable[index] = value;
                            index++;
                        }
                    }
                    table = decodedTable;
                }
                // The key comes from decodeSeed through another cached static method taking an
                // int, and is subtracted from every table value below.
                int seed = SecureProvider.decodeSeed;
                int key;
                try {
                    Object[] args = {seed};
                    Map methodCache = ReflectionCache.methods;
                    Object method = methodCache.get(-1505531103);
                    if (method == null) {
                        int first = 42 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        char second = (char) TextUtils.indexOf("", "", 0, 0);
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class owner = (Class) ReflectionCache.loadClass(first, second,
                                (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1152);
                        byte start = (byte) 0;
                        byte span = (byte) start;
                        Object[] name = new Object[1];
                        getResult(start, span, (byte) span, name);
                        method = owner.getMethod((String) name[0], int.class);
                        methodCache.put(-1505531103, method);
                    }
                    key = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decoding;
                }
                if (SecureProvider.useByteInput) {
                    char[] decoded = new char[cursor.length = byteInput.length];
                    cursor.position = 0;
                    int step = flowCounter + 49;
                    flowSeed = step % 128;
                    int parity = step % 2;
                    while (true) {
                        int position = cursor.position;
                        int end = cursor.length;
                        if (position >= end) {
                            result[0] = new String(decoded);
                            return;
                        }
                        end--;
                        // Input is read from the end, so output position 0 takes the last byte;
                        // the byte plus offset picks a table entry and key is subtracted. For
                        // example, with offset 128 a byte of -127 selects table[1].
                        decoded[position] = (char) (table[byteInput[end - position] + offset] - key);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methodCache = ReflectionCache.methods;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(33 - View.getDefaultSize(0, 0),
                                        (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 60900),
                                        -16775988 - Color.rgb(0, 0, 0));
                                byte start = (byte) 0;
                                byte span = (byte) (start + 2);
                                Object[] name = new Object[1];
                                getResult(start, span, (byte) (span - 2), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decoding;
                        }
                    }
                }
                if (useCharInput) {
                    int counter = flowCounter;
                    int step = counter + 83;
                    flowSeed = step % 128;
                    int parity = step % 2;
                    char[] decoded = new char[cursor.length = charInput.length];
                    cursor.position = 0;
                    int nextStep = counter + 21;
                    flowSeed = nextStep % 128;
                    int nextParity = nextStep % 2;
                    while (true) {
                        int position = cursor.position;
                        int end = cursor.length;
                        if (position >= end) {
                            result[0] = new String(decoded);
                            return;
                        }
                        end--;
                        // The char path subtracts offset rather than adding it; a char below
                        // offset gives a negative index, and the outer catch rethrows the
                        // resulting exception.
                        decoded[position] = (char) (table[charInput[end - position] - offset] - key);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methodCache = ReflectionCache.methods;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(33
                                        - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                        (char) (60900 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                        1228 - View.MeasureSpec.makeMeasureSpec(0, 0));
                                byte start = (byte) 0;
                                byte span = (byte) (start + 2);
                                Object[] name = new Object[1];
                                getResult(start, span, (byte) (span - 2), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decoding;
                        }
                    }
                }
                // The codes path moves index itself instead of calling the reflective helper, but
                // keeps the reversal and the offset subtraction of the char path.
                int index = 0;
                char[] decoded = new char[cursor.length = codes.length];
                while (true) {
                    cursor.position = index;
                    index = cursor.position;
                    int end = cursor.length;
                    if (index >= end) {
                        break;
                    }
                    end--;
                    decoded[index] = (char) (table[codes[end - index] - offset] - key);
                    index++;
                }
                result[0] = new String(decoded);
                return;
            }
            // Method.invoke wraps exceptions raised inside the helper, so the cause is thrown when
            // there is one; otherwise the failure itself, such as a failed lookup, is thrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public SecureProvider() {
        super(loadProvider());
    }

    /**
     * Class-level synchronization keeps two threads from both seeing cachedProvider as null and
     * creating two instances.
     */
    private static synchronized Provider loadProvider() {
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The offset is 128 minus the sign of the scroll friction: 127 when positive, 128 when
        // zero, 129 when negative.
        int offset = 128 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        Object[] result = new Object[1];
        decodeString(null, "", null, offset, result);
        // Security.getProvider returns null when no provider is registered under the name, and
        // null fails the instanceof test below.
        Provider provider = Security.getProvider(((String) result[0]).intern());
        // A registered provider is used only if it is a CryptoProvider6; any other type under that
        // name falls through to the cached instance.
        if (provider instanceof CryptoProvider6) {
            return provider;
        }
        if (cachedProvider == null) {
            CryptoProvider6 created = (CryptoProvider6) (cachedProvider = new CryptoProvider6());
            int step = providerFlowSeed + 115;
            providerFlowCounter = step % 128;
            int parity = step % 2;
            return created;
        }
        // providerFlowSeed is set only to 1, in the static block, so step is 8, which is even, and
        // the cached instance is returned.
        int step = providerFlowSeed + 7;
        providerFlowCounter = step % 128;
        if (step % 2 == 0) {
            return cachedProvider;
        }
        throw new NullPointerException();
    }

    // Builds a short name from a base character plus the deltas in decode_bytes; stores it in result[0].
    private static void getResult(byte lengthSeed, int base, short start, Object[] result) {
        // Every caller passes lengthSeed 0, so length is 1 and only one byte, 106 - base, is
        // written. The loop returns before reading deltas, so index and start do not change the
        // output.
        int index = 3 - start * 2;
        byte[] deltas = decode_bytes;
        int current = 106 - base;
        int length = 1 - lengthSeed * 2;
        byte[] out = new byte[length];
        int position = -1;
        int last = length - 1;
        if (deltas == null) {
            current = last + current;
        }
        while (true) {
            position++;
            out[position] = (byte) current;
            index++;
            if (position == last) {
                // High byte 0 makes each char equal to the unsigned value of its byte.
                result[0] = new String(out, 0);
                return;
            }
            current += deltas[index];
        }
    }

    /**
     * decode_bytes is empty but not null, which is enough for getResult, since it reads no element
     * when length is 1.
     */
    static void init() {
        decode_bytes = new byte[]{};
        decode_key = 62;
    }

    /**
     * Same unchecked-throw helper as in ProviderWrapper; that one is private, so this class has
     * its own copy.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
