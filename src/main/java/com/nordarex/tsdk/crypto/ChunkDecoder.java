/*
 * Builds the chunk layout for a KeyStore2 and finds the matching Countable, throwing with a
 * runtime-decoded message when the key store is null or no Countable matches. The constructor
 * turns the key store into a ByteSink2, takes its length, fixes the chunk size at 16 and derives
 * block, index and end counts from it. Those counts and the sink's name select the Countable
 * through StringDecoder19.lookup. Error text comes from decodeSegment, which reads static tables
 * through reflected helpers cached in ReflectionHelper.methodCache. The getters share the static
 * tempIndex and tempCount, whose parity decides whether a getter throws.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Derives chunk parameters from a {@link KeyStore2} and looks up the matching {@link Countable}.
 * Error messages are decoded at runtime.
 */
@SuppressWarnings("unchecked")
final class ChunkDecoder {
    private static byte[] seedTable;
    private static int seedValue;
    private static short[] shortTable;

    static {
        // Static initializers run in textual order, so seedTable and seedValue are set here before
        // the counter and mask fields below get their initial values.
        ChunkDecoder.initSeed();
    }

    /**
     * counterA and counterB are only written, stepped modulo 128 during decoding; no shown code
     * reads them to pick a result.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    private static int tempIndex = 0;
    private static int tempCount = 1;
    private static int maskHigh = 435192225;
    private static int maskLow = 71961167;
    private static int maskMid = -522701495;
    /**
     * byteTable starts as an empty array, not null, so decodeSegment takes its byte-table branches
     * and the loops over it run zero times.
     */
    private static byte[] byteTable = new byte[]{};
    private final KeyStore2 keyStore;
    private final int dataLength;
    private final int chunkSize;
    private final int blockCount;
    private final int lastIndex;
    private final int endIndex;
    private final Countable countable;

    public final KeyStore2 getKeyStore() {
        // tempCount is not changed here, so repeated calls keep the same parity until another
        // getter moves it; with the initial tempCount of 1, (1 + 3) is even and the key store is
        // returned.
        tempIndex = (tempCount + 3) % 128;
        try {
            boolean odd = (tempCount + 3) % 2 != 0;
            KeyStore2 keyStore2 = this.keyStore;
            if (odd) {
                // When (tempCount + 3) is odd this division throws ArithmeticException, which the
                // catch rethrows to the caller.
                int i = 9 / 0;
            }
            return keyStore2;
        } catch (Exception e) {
            throw e;
        }
    }

    protected final int getEndIndex() {
        // Starting from tempCount 1 this gives tempIndex 40 and tempCount 49; because 49 is odd
        // the value is returned, and an even sum instead throws NullPointerException from the
        // hashCode call.
        tempIndex = (tempCount + 39) % 128;
        int i = tempIndex;
        int value = this.endIndex;
        tempCount = (i + 9) % 128;
        if ((i + 9) % 2 == 0) {
            try {
                Object obj = null;
                obj.hashCode();
            } catch (Exception e) {
                throw e;
            }
        }
        return value;
    }

    protected final int getChunkSize() {
        int i = tempCount;
        // The second write to tempIndex replaces the first; this getter never throws.
        tempIndex = (i + 125) % 128;
        int value = this.chunkSize;
        tempIndex = (i + 93) % 128;
        return value;
    }

    protected final int getBlockCount() {
        // Returns dataLength, not blockCount. With tempIndex 0 the new tempCount is 49, which is
        // odd, so no exception is thrown and tempIndex becomes 54; an even tempCount makes the
        // division throw.
        tempCount = (tempIndex + 49) % 128;
        int i = tempCount;
        boolean even = i % 2 == 0;
        int value = this.dataLength;
        if (even) {
            try {
                int unused = 13 / 0;
            } catch (Exception e) {
                throw e;
            }
        }
        tempIndex = (i + 5) % 128;
        return value;
    }

    protected ChunkDecoder(KeyStore2 keyStore2) {
        // A null key store skips all field setup and falls through to the NullPointerException at
        // the end.
        if (keyStore2 != null) {
            this.keyStore = keyStore2;
            // dataLength comes from the type code of the sink built from the key store, and the
            // sink's name later selects the Countable and appears in the error message.
            ByteSink2 decoded = StringTable5.createSink(keyStore2);
            this.dataLength = PayloadCodec.typeCode(decoded);
            this.chunkSize = 16;
            // blockCount is the data's bit count divided by PayloadCodec.bitLength(16), rounded
            // up, so any remainder adds one more block.
            this.blockCount = (int) Math.ceil((double) (this.dataLength * 8) / PayloadCodec.bitLength(16));
            // Integer division truncates the ratio; the added 1 makes lastIndex at least 1
            // whenever the ratio is non-negative.
            this.lastIndex = PayloadCodec.bitLength((16 - 1) * this.blockCount) / PayloadCodec.bitLength(16) + 1;
            this.endIndex = this.blockCount + this.lastIndex;
            // The lookup key combines the sink's name, the data length, the fixed chunk size 16
            // and endIndex; a null result means no Countable fits this layout.
            this.countable = StringDecoder19.lookup(decoded.name(), this.dataLength, 16, this.endIndex);
            if (this.countable == null) {
                StringBuilder sb = new StringBuilder();
                String[] decoded2 = new String[1];
                byte xorKey = (byte) (((float) AudioTrack.getMaxVolume() > 0.0f ? 1 : ((float) AudioTrack.getMaxVolume() == 0.0f ? 0 : -1)) - 29);
                int lengthArg = -56 - TextUtils.lastIndexOf("", '0', 0, 0);
                int appendArg = 460177715 - TextUtils.indexOf("", "", 0);
                int indexArg = -498764742 - (android.os.Process.myTid() >> 22);
                short rawValue = (short) KeyEvent.keyCodeFromString("");
                Object[] objArr = new Object[1];
                // The decoded text becomes the message prefix, and the sink's name is appended
                // after it.
                decodeSegment(xorKey, lengthArg, appendArg, indexArg, rawValue, objArr);
                decoded2[0] = ((String) objArr[0]).intern();
                throw new IllegalArgumentException(sb.append(decoded2[0]).append(decoded.name()).toString());
            }
            return;
        }
        // The arguments for the null-key-store message are built the same way as above, from
        // platform calls mixed with constants.
        byte xorKey2 = (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) ^ 7);
        int lengthArg2 = Color.alpha(0) - 55;
        int appendArg2 = 460177731 - ExpandableListView.getPackedPositionChild(0);
        int indexArg2 = -498764760 + (ViewConfiguration.getScrollBarSize() >> 8);
        short rawValue2 = (short) (Color.rgb(0, 0, 0) + 16777216);
        Object[] objArr2 = new Object[1];
        decodeSegment(xorKey2, lengthArg2, appendArg2, indexArg2, rawValue2, objArr2);
        throw new NullPointerException(((String) objArr2[0]).intern());
    }

    /** Decodes an obfuscated string and stores it in data[0]. */
    private static void decodeSegment(byte xorKey, int lengthArg, int appendArg, int indexArg, short offset, Object[] data) {
        try {
            DecodeState charDecodeState = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int low = maskLow;
            Throwable failure;
            decode:
            {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = low;
                    args[0] = lengthArg;
                    Map methodCache = ReflectionHelper.methodCache;
                    // Each reflected Method is cached under a fixed integer key, so its class and
                    // name are resolved only on the first call.
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        Class class_ = (Class) ReflectionHelper.resolveClass(TextUtils.indexOf("", '0', 0, 0) + 68,
                                (char) ((android.os.Process.myTid() >> 22) + 38944),
                                829 - (ViewConfiguration.getTouchSlop() >> 8));
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        Object[] name = new Object[1];
                        decodeToString(first, second, (byte) (second - 1), name);
                        method = class_.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(1450409688, method);
                    }
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }
                // A count of -1 tells the decoder to read the length from the static tables
                // instead of using the helper's result.
                boolean negative = count == -1;
                if (negative) {
                    byte[] table = byteTable;
                    if (table != null) {
                        int length = table.length;
                        byte[] dataValue = new byte[length];
                        // Each byte goes through a reflected one-int helper; the resulting copy
                        // only decides that table is non-null and is not used as the length
                        // source.
                        for (int j = 0; j < length; j++) {
                            byte rawByte = table[j];
                            byte byteValue;
                            try {
                                Object[] args = {(int) rawByte};
                                Map methodCache = ReflectionHelper.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    Class class_ = (Class) ReflectionHelper.resolveClass(TextUtils.lastIndexOf("", '0', 0) + 28,
                                            (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 52538),
                                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2165);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeToString(zero, zero, zero, name);
                                    method = class_.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                            dataValue[j] = byteValue;
                        }
                        counterB = (counterA + 59) % 128;
                        table = dataValue;
                    }
                    if (table == null) {
                        // Casting the long XOR result to int keeps only its low 32 bits, and the
                        // short cast keeps only the low 16.
                        count = (short) ((short) (int) (shortTable[indexArg + (int) (maskHigh ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (maskLow ^ 0xf0a445a3044a0a79L));
                    } else {
                        byte[] sourceTable = byteTable;
                        int high = maskHigh;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = high;
                            args[0] = indexArg;
                            Map methodCache = ReflectionHelper.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                Class class_ = (Class) ReflectionHelper.resolveClass(115 - AndroidCharacter.getMirror('0'),
                                        (char) (android.os.Process.getGidForName("") + 38945),
                                        829 - TextUtils.indexOf("", "", 0, 0));
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                Object[] name = new Object[1];
                                decodeToString(first, second, (byte) (second - 1), name);
                                method = class_.getMethod((String) name[0], int.class, int.class);
                                methodCache.put(1450409688, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        count = (byte) ((byte) (int) (sourceTable[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (maskLow ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A count of zero or less skips decoding, so data[0] is set to an empty string.
                if (count > 0) {
                    int start = indexArg + count - 2 + (int) (maskHigh ^ 0xf0a445a3044a0a79L);
                    int adjust;
                    // The -1 path starts one position higher than the direct path.
                    if (negative) {
                        counterA = (counterB + 121) % 128;
                        adjust = 1;
                    } else {
                        adjust = 0;
                    }
                    charDecodeState.index = start + adjust;
                    int mid = maskMid;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = mid;
                        args[1] = appendArg;
                        args[0] = charDecodeState;
                        Map methodCache = ReflectionHelper.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            Class class_ = (Class) ReflectionHelper.resolveClass(41 - View.getDefaultSize(0, 0),
                                    (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                    (ViewConfiguration.getScrollBarSize() >> 8) + 182);
                            method = class_.getMethod("", Object.class, int.class, int.class, Object.class);
                            methodCache.put(1865008631, method);
                        }
                        // The helper receives the state, appendArg, maskMid and the builder, and
                        // returns the builder to append the first character to.
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break decode;
                    }
                    ((StringBuilder) appended).append(charDecodeState.value);
                    charDecodeState.previous = charDecodeState.value;
                    byte[] table = byteTable;
                    if (table != null) {
                        int length = table.length;
                        byte[] dataValue = new byte[length];
                        for (int j = 0; j < length; j++) {
                            counterB = (counterA + 75) % 128;
                            dataValue[j] = (byte) (int) (table[j] ^ 0xf0a445a3044a0a79L);
                        }
                        table = dataValue;
                    }
                    // With byteTable non-null the byte branch is chosen; shortTable is read only
                    // when byteTable is null.
                    boolean useBytes;
                    if (table != null) {
                        useBytes = true;
                    } else {
                        counterA = (counterB + 77) % 128;
                        useBytes = false;
                    }
                    charDecodeState.counter = 1;
                    // The loop adds count - 1 characters after the first, so count 3 yields three
                    // characters in all, with the index stepping down from its start.
                    while (charDecodeState.counter < count) {
                        if (useBytes) {
                            // Reads byteTable itself; the XORed copy made above only decided which
                            // branch runs.
                            byte byteValue = (byte) (int) (byteTable[charDecodeState.index--] ^ 0xf0a445a3044a0a79L);
                            charDecodeState.value = (char) (charDecodeState.previous + ((byte) (byteValue + offset) ^ xorKey));
                        } else {
                            short indexValue = (short) (int) (shortTable[charDecodeState.index--] ^ 0xf0a445a3044a0a79L);
                            charDecodeState.value = (char) (charDecodeState.previous + ((short) (indexValue + offset) ^ xorKey));
                        }
                        sb.append(charDecodeState.value);
                        charDecodeState.previous = charDecodeState.value;
                        charDecodeState.counter++;
                    }
                }
                data[0] = sb.toString();
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown when one exists.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            // sneakyThrow lets checked throwables escape without a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills data[0] with a string of 4 * rawShort + 1 bytes; with rawShort 0 only the first byte
     * is written and key is never indexed. Each later byte subtracts the next key entry from the
     * running value. The String(byte[], int) constructor uses 0 as the high byte of each char, so
     * every byte maps to a char from 0 to 255.
     */
    private static void decodeToString(short rawShort, short rawShort2, byte rawByte, Object[] data) {
        int offsetHigh = 105 - 3 * rawShort2;
        int offsetLow = 4 * rawShort + 1;
        int offsetMid = 3 - rawByte * 3;
        byte[] key = seedTable;
        byte[] result = new byte[offsetLow];
        int position = 0;
        if (key == null) {
            // The running value is negated and shifted by offsetMid only when no seed table is
            // set; initSeed always sets one.
            offsetHigh = -offsetHigh + offsetMid;
        }
        while (true) {
            int next = position + 1;
            result[position] = (byte) offsetHigh;
            if (next == offsetLow) {
                data[0] = new String(result, 0);
                return;
            }
            offsetMid++;
            offsetHigh = -key[offsetMid] + offsetHigh;
            position = next;
        }
    }

    /**
     * Called from the static block; seedValue is set here but no shown code reads it.
     */
    static void initSeed() {
        seedTable = new byte[]{};
        seedValue = 209;
    }

    /**
     * The unchecked cast to T is erased at runtime, so the caller's throwable is rethrown
     * unchanged; the RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
