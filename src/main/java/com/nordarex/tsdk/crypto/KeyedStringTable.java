/*
 * Keeps a two-dimensional byte table whose shape is checked against a ChunkDecoder when the object
 * is built, and hands it out only through getTable. Each failed check throws with a message built
 * by decodeString. That method XORs every input char with a running value produced by static
 * methods found by reflection. Those methods are cached in ReflectionRegistry.methods under fixed
 * integer keys, and their names come from decodeName. The static initializer must run initKeys and
 * set the three key fields before any decoding, because decodeName reads nameBytes and the last
 * step of decodeString reads the key fields.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

final class KeyedStringTable {
    /**
     * Bytes that decodeName subtracts, one at a time, from its running value; set by initKeys.
     */
    private static byte[] nameBytes;
    private static int keyVersion;
    private static int pathCounter;
    private static int pathState;
    private static int accessCounter;
    private static int accessState;
    /**
     * keyChar, keyLong and keyInt are each XORed with the same 64-bit constant in the final step
     * of decodeString, and all three results go into every output char.
     */
    private static char keyChar;
    private static long keyLong;
    private static int keyInt;
    /**
     * Set once in the constructor and read only by getTable.
     */
    private final byte[][] table;

    /**
     * Called first from the static initializer, so nameBytes is set before decodeName can run.
     */
    static void initKeys() {
        nameBytes = new byte[]{};
        keyVersion = 106;
    }

    // Decodes an obfuscated string into out[0], using reflectively resolved mixing steps.
    private static void decodeString(int offset, String seed, String table, String input, char mask, Object[] out) {
        // A null seed, table or input leaves its char array null; the later length reads then
        // throw NullPointerException, which rethrow passes out unchecked.
        try {
            char[] inputChars;
            if (input == null) {
                inputChars = null;
            } else {
                int round = pathCounter + 47;
                pathState = round % 128;
                int parity = round % 2;
                inputChars = input.toCharArray();
            }
            char[] tableChars;
            if (table != null) {
                tableChars = table.toCharArray();
                int round = pathCounter + 59;
                pathState = round % 128;
                int parity = round % 2;
            } else {
                tableChars = null;
            }
            char[] seedChars;
            if (seed != null) {
                int round = pathState + 25;
                pathCounter = round % 128;
                if (round % 2 == 0) {
                    seedChars = seed.toCharArray();
                } else {
                    seedChars = seed.toCharArray();
                    try {
                        int trap = 96 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            } else {
                seedChars = null;
            }
            // The cursor carries position and current between this loop and the reflected steps;
            // those steps read and change it.
            DecodeCursor cursor = new DecodeCursor();
            int seedLength = seedChars.length;
            // The loop writes into seedCopy and tableCopy at secondIndex, so the mixing state
            // changes from one output char to the next.
            char[] seedCopy = new char[seedLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // Needs at least one seed char and three table chars, or these writes throw
            // ArrayIndexOutOfBoundsException.
            seedCopy[0] ^= mask;
            tableCopy[2] += (char) offset;
            int inputLength = inputChars.length;
            char[] result = new char[inputLength];
            cursor.position = 0;
            // Each pass makes four reflected calls: two return indices, one advances the cursor,
            // and one mixes two ints into a char. Together they yield one output char.
            while (cursor.position < inputLength) {
                Throwable failure;
                // The normal path ends in continue; any failure in a reflected call breaks out of
                // this block to the unwrapping code below.
                invocation: {
                    Map methods;
                    int firstIndex;
                    int secondIndex;
                    try {
                        Object[] firstArgs = {cursor};
                        methods = ReflectionRegistry.methods;
                        // On first use the Method is resolved and stored in the shared map; later
                        // lookups and later calls of decodeString reuse it.
                        Object firstMethod = methods.get(353130590);
                        if (firstMethod == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            float origin = PointF.length(0.0F, 0.0F);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            // Each sign comparison reduces a value to -1, 0 or 1. If minVolume is
                            // 0.0, for example, the first argument is 53 + 0 = 53.
                            Class owner = (Class) ReflectionRegistry.resolveClass((minVolume > 0.0F ? 1
                                    : minVolume == 0.0F ? 0 : -1) + 53,
                                    (char) (origin > 0.0F ? 1 : origin == 0.0F ? 0 : -1),
                                    1053 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 0x35, name);
                            firstMethod = owner.getMethod((String) name[0], Object.class);
                            methods.put(353130590, firstMethod);
                        }
                        // Invoked as a static method with the cursor as its only argument; the
                        // returned Integer is used as an index into tableCopy.
                        firstIndex = (Integer) ((Method) firstMethod).invoke(null, firstArgs);
                        Object[] secondArgs = {cursor};
                        Object secondMethod = methods.get(-691465544);
                        if (secondMethod == null) {
                            int ownerId = 52 - Color.green(0);
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionRegistry.resolveClass(ownerId,
                                    (char) (31655 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1)),
                                    2113 - Drawable.resolveOpacity(0, 0));
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 0x34, name);
                            secondMethod = owner.getMethod((String) name[0], Object.class);
                            methods.put(-691465544, secondMethod);
                        }
                        // This index is used for both seedCopy and tableCopy, so it must be within
                        // both arrays.
                        secondIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break invocation;
                    }
                    // The seed is read cyclically, so position 5 reads seedCopy[1]; an input of
                    // four or more chars needs at least four seed chars. The product is an int,
                    // not a char.
                    int scrambledSeed = seedCopy[cursor.position % 4] * 32718;
                    char tableChar = tableCopy[firstIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = scrambledSeed;
                        args[0] = cursor;
                        Object method = methods.get(-661413683);
                        if (method == null) {
                            Class owner = (Class) ReflectionRegistry.resolveClass(40
                                    - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    (char) (46272 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 1700);
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 0, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break invocation;
                    }
                    int scrambledNext = seedCopy[secondIndex] * 32718;
                    char nextTableChar = tableCopy[firstIndex];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) nextTableChar;
                        args[0] = scrambledNext;
                        Object method = methods.get(902311227);
                        if (method == null) {
                            int ownerId = 49 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            float friction = ViewConfiguration.getScrollFriction();
                            Class owner = (Class) ReflectionRegistry.resolveClass(ownerId,
                                    (char) (1 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1)),
                                    android.os.Process.getGidForName("") + 2983);
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 1, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methods.put(902311227, method);
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break invocation;
                    }
                    // The mixed char replaces a table entry, and cursor.current replaces a seed
                    // entry. Later positions therefore depend on every earlier one.
                    tableCopy[secondIndex] = mixed;
                    char current = seedCopy[secondIndex] = cursor.current;
                    int position = cursor.position;
                    // The result is cursor.current XOR the input char XOR the three key-derived
                    // values, cut to its low 16 bits by the char cast.
                    result[position] = (char) (int) (current ^ inputChars[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                    // Moving the position forward here is what ends the loop once every input char
                    // is written.
                    cursor.position = position + 1;
                    int round = pathCounter + 41;
                    pathState = round % 128;
                    int parity = round % 2;
                    continue;
                }
                // Reflection failures are unwrapped to their original cause.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                // A failure with no cause is thrown as it is.
                throw failure;
            }
            // Reached only after every position has been filled without a failure.
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw statement lets the compiler accept that this method
            // ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Checks run in a fixed order: runningMAC non-null, the dispatch test false, the row count,
     * then each row length. Only when all pass is the table stored.
     */
    protected KeyedStringTable(ChunkDecoder runningMAC, byte[][] nonce) {
        if (runningMAC == null) {
            Object[] message = new Object[1];
            decodeString(ViewConfiguration.getKeyRepeatDelay() >> 16, "", "",
                    "", (char) (Color.argb(0, 0, 0, 0) + 42597), message);
            throw new NullPointerException(((String) message[0]).intern());
        }
        // When PayloadCodec.dispatch returns true for the wrapped nonce, construction fails with
        // NullPointerException.
        if ((Boolean) PayloadCodec.dispatch(new Object[]{nonce}, -776461181, 776461183, (int) System.currentTimeMillis())) {
            float origin = PointF.length(0.0F, 0.0F);
            Object[] message = new Object[1];
            decodeString(origin > 0.0F ? 1 : origin == 0.0F ? 0 : -1, "", "",
                    "", (char) (36873 - AndroidCharacter.getMirror('0')), message);
            throw new NullPointerException(((String) message[0]).intern());
        }
        // If getEndIndex returns 4, nonce must have exactly 4 rows.
        if (nonce.length != runningMAC.getEndIndex()) {
            Object[] message = new Object[1];
            decodeString(-1 - TextUtils.lastIndexOf("", '0', 0), "", "",
                    "", (char) Drawable.resolveOpacity(0, 0), message);
            throw new IllegalArgumentException(((String) message[0]).intern());
        }
        int i = 0;
        while (i < nonce.length) {
            // Every row must have exactly getBlockCount bytes; a null row throws
            // NullPointerException when its length is read.
            if (nonce[i].length != runningMAC.getBlockCount()) {
                Object[] message = new Object[1];
                decodeString(TextUtils.indexOf("", "", 0, 0), "", "",
                        "", (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), message);
                throw new IllegalArgumentException(((String) message[0]).intern());
            }
            i++;
        }
        // Stores whatever PayloadCodec.deepCopy returns for the nonce.
        this.table = PayloadCodec.deepCopy(nonce);
    }

    /**
     * Returns a fresh PayloadCodec.deepCopy result on each call; the counter updates do not change
     * what is returned.
     */
    protected final byte[][] getTable() {
        int round = accessCounter + 83;
        accessState = round % 128;
        int parity = round % 2;
        byte[][] copy = PayloadCodec.deepCopy(this.table);
        int nextRound = accessState + 55;
        accessCounter = nextRound % 128;
        int nextParity = nextRound % 2;
        return copy;
    }

    // Builds a short name from nameBytes into out[0].
    private static void decodeName(int lengthFactor, int offsetFactor, byte base, Object[] out) {
        // The name length is lengthFactor * 3 + 1, so each call in this class, with lengthFactor
        // 0, gives a one-byte name equal to base + 66, and nameBytes is never read.
        int index = 3 - offsetFactor * 3;
        int value = base + 66;
        int length = lengthFactor * 3 + 1;
        byte[] source = nameBytes;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (source == null) {
            pos = 0;
            // With no source array, the starting value is lowered by last before the first byte is
            // written.
            value = -last + value;
        } else {
            pos = 0;
        }
        while (true) {
            // index is incremented before each write, so with offsetFactor 0 the first byte read
            // from source is source[4].
            index++;
            result[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor uses 0 as the high byte, so each byte
                // becomes one char.
                out[0] = new String(result, 0);
                return;
            }
            pos++;
            // Each later byte is the previous value minus the next source byte.
            value = -source[index] + value;
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is not checked at run time, so the throwable
        // leaves as it is, even when it is a checked exception.
        throw (T) thrown;
    }

    static {
        // initKeys runs before the counters and key fields are set.
        initKeys();
        pathCounter = 0;
        pathState = 1;
        accessCounter = 0;
        accessState = 1;
        keyChar = '\ubefe';
        keyLong = -835414403183460544L;
        keyInt = 2000469758;
    }
}
