/*
 * Holds a private key rebuilt from a PrivateKeyInfo: loadKey stores its node chain, a key taken
 * from its cipher provider, and a sealed payload, and getEncoded turns payload and chain back into
 * bytes through BlockCodec.readBlock. The instance fields are transient, so writeObject writes
 * those encoded bytes after the default state and readObject reads them back in the same order and
 * runs loadKey again. getFormat and getAlgorithm build their strings with decryptString, which
 * looks up helper methods by reflection and keeps them in ReflectionCache.methodCache. Most
 * methods advance shared static counters modulo 128, and the parity of a counter picks between
 * branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

public final class EncodedPrivateKey5
implements PrivateOnlyKey,
PrivateKey {
    /**
     * Transient key parts; the constructor and readObject fill them only through loadKey.
     */
    private transient AbstractNodeChain chain;
    private transient SealedPayload2 payload;
    private transient Key2 keyStore;
    /**
     * Static counters shared by all instances; each is kept in 0..127 by the modulo 128 applied
     * before storing.
     */
    private static int cursor;
    private static int cursorStep;
    private static int magicKey;
    /**
     * Delta table read by decodeText; initTables assigns it.
     */
    private static byte[] keyTable;
    private static int keyIndex;
    private static int stateLow;
    private static int stateHigh;

    /**
     * The three int arguments are ignored; args[0] must hold the key whose bytes are wanted.
     */
    public static Object encodeKey(Object[] args, int key, int keyCheck, int seed) {
        return encodeKeyBytes(args);
    }

    /*
     * Decodes an obfuscated string into result[0]. Each character is shifted by the offset and then
     * transformed through a reflectively resolved method; the result is optionally rotated and reversed.
     * The counter updates on the static fields only serve as control-flow obfuscation.
     */
    private static void decryptString(int rotation, int offset, boolean reverse, String encoded, int length, Object[] result) {
        try {
            // With the starting cursorStep of 1 the sum is 16, so cursor becomes 16 and the parity
            // test below is false.
            int state = cursorStep + 15;
            cursor = state % 128;
            if (state % 2 != 0) {
                int trap = 99 / 0;
            }
            char[] source = encoded == null ? null : encoded.toCharArray();
            CipherState cipherState = new CipherState();
            // Output is sized by length, not by the encoded string, so length must not exceed the
            // encoded string's length.
            char[] output = new char[length];
            cipherState.index = 0;
            Throwable failure;
            // Decodes one character per pass at cipherState.index; the index is read afresh each
            // pass, so progress depends on the reflected advance call changing it.
            decode: while (true) {
                int position = cipherState.index;
                if (position >= length) {
                    // Rotates left by rotation, which must not exceed length or arraycopy throws;
                    // e.g. length 6, shift 2 turns "abcdef" into "cdefab", copy[0..1] landing at
                    // output[4..5] and copy[2..5] at output[0..3].
                    if (rotation > 0) {
                        cipherState.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        int shift = cipherState.shift;
                        System.arraycopy(copy, 0, output, length - shift, shift);
                        shift = cipherState.shift;
                        System.arraycopy(copy, shift, output, 0, length - shift);
                        int step = cursor + 53;
                        cursorStep = step % 128;
                        int stepParity = step % 2;
                    }
                    // Reverses the rotated text, so "cdefab" becomes "bafedc"; as in the main
                    // loop, the index moves only through the advance call.
                    if (reverse) {
                        char[] reversed = new char[length];
                        cipherState.index = 0;
                        while (true) {
                            int reverseIndex = cipherState.index;
                            if (reverseIndex >= length) {
                                output = reversed;
                                break;
                            }
                            int step = cursor + 25;
                            cursorStep = step % 128;
                            int stepParity = step % 2;
                            reversed[reverseIndex] = output[length - reverseIndex - 1];
                            try {
                                Object[] advanceArgs = new Object[2];
                                advanceArgs[1] = cipherState;
                                advanceArgs[0] = cipherState;
                                // The advance method is resolved once, on a cache miss, and stored
                                // under the same integer key used by the main loop.
                                Map methodCache = ReflectionCache.methodCache;
                                Object advance = methodCache.get(1146700402);
                                if (advance == null) {
                                    long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                                    Class<?> owner = (Class<?>) ReflectionCache.loadClass(41
                                            - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1),
                                            (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                            TextUtils.indexOf("", "", 0, 0) + 475);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameHolder = new Object[1];
                                    decodeText(nameSeed, nameOffset, (byte) nameOffset, nameHolder);
                                    advance = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                                    methodCache.put(1146700402, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                            } catch (Throwable throwable) {
                                // Leaves the outer loop so the failure reaches the unwrapping code
                                // below.
                                failure = throwable;
                                break decode;
                            }
                        }
                    }
                    result[0] = new String(output);
                    return;
                }
                // The source character goes into cipherState.current, and its offset-shifted value
                // is stored for the moment and then replaced by the transform result.
                char value = output[position] = (char) (offset + (cipherState.current = source[position]));
                int key = magicKey;
                Map methodCache;
                char decoded;
                try {
                    Object[] transformArgs = new Object[2];
                    // The transform receives the shifted character code first and magicKey second,
                    // both as int.
                    transformArgs[1] = key;
                    transformArgs[0] = (int) value;
                    methodCache = ReflectionCache.methodCache;
                    Object transform = methodCache.get(-1852852329);
                    if (transform == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(43 - TextUtils.indexOf("", '0', 0, 0),
                                (char) (Color.argb(0, 0, 0, 0) + 46746), 725 - TextUtils.getOffsetBefore("", 0));
                        // keyIndex is 131 after static setup, and 131 & 5 is 1, so nameSeed is 1
                        // and nameOffset is 0.
                        byte nameSeed = (byte) (keyIndex & 5);
                        byte nameOffset = (byte) (nameSeed - 1);
                        Object[] nameHolder = new Object[1];
                        decodeText(nameSeed, nameOffset, (byte) nameOffset, nameHolder);
                        String methodName = (String) nameHolder[0];
                        // The lookup needs a public method taking two int parameters.
                        Class<?>[] parameterTypes = new Class<?>[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        transform = owner.getMethod(methodName, parameterTypes);
                        methodCache.put(-1852852329, transform);
                    }
                    // The reflected method returns a boxed Character, which is unboxed here.
                    decoded = (Character) ((Method) transform).invoke(null, transformArgs);
                } catch (Throwable throwable) {
                    failure = throwable;
                    break;
                }
                output[position] = decoded;
                try {
                    Object[] advanceArgs = new Object[2];
                    advanceArgs[1] = cipherState;
                    advanceArgs[0] = cipherState;
                    // Reuses the map fetched in the transform block.
                    Object advance = methodCache.get(1146700402);
                    if (advance == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(39 - MotionEvent.axisFromString(""),
                                (char) (ViewConfiguration.getScrollBarSize() >> 8),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 476);
                        byte nameSeed = (byte) 0;
                        byte nameOffset = (byte) nameSeed;
                        Object[] nameHolder = new Object[1];
                        decodeText(nameSeed, nameOffset, (byte) nameOffset, nameHolder);
                        advance = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                        methodCache.put(1146700402, advance);
                    }
                    ((Method) advance).invoke(null, advanceArgs);
                    // Moves to the next character; any failure in the advance call falls through
                    // to the break below.
                    continue;
                } catch (Throwable throwable) {
                    failure = throwable;
                }
                break;
            }
            // Reflective failures are unwrapped to the exception thrown by the invoked method.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable throwable) {
            // sneakyThrow rethrows checked causes unchanged without declaring them, and its return
            // type lets this line be a throw statement.
            throw sneakyThrow(throwable);
        }
    }

    private static Object encodeKeyBytes(Object[] args) {
        // A non-EncodedPrivateKey5 in args[0] raises ClassCastException here.
        EncodedPrivateKey5 key = (EncodedPrivateKey5) args[0];
        int state = stateHigh + 7;
        stateLow = state % 128;
        int parity = state % 2;
        byte[] encoded;
        try {
            // A fresh encoding is built on each call from payload and chain, and an IOException
            // turns into a null result rather than being thrown.
            encoded = BlockCodec.readBlock(key.payload, key.chain).getEncoded();
        } catch (IOException iOException) {
            return null;
        }
        state = stateLow + 35;
        stateHigh = state % 128;
        parity = state % 2;
        return encoded;
    }

    /**
     * All instance fields are transient, so defaultWriteObject writes no field values, and the
     * encoded key follows as one byte array.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        int state = stateLow + 49;
        stateHigh = state % 128;
        int parity = state % 2;
        objectOutputStream.defaultWriteObject();
        // Same path as getEncoded, so a failed encoding writes a null object.
        objectOutputStream.writeObject((byte[]) encodeKey(new Object[]{this}, 247763644, -247763644,
                System.identityHashCode(this)));
        state = stateLow + 31;
        stateHigh = state % 128;
        if (state % 2 != 0) {
            parity = 50 / 0;
        }
    }

    /**
     * Must read in the order writeObject wrote: default state first, then the byte array.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int state = stateHigh + 3;
        stateLow = state % 128;
        int parity = state % 2;
        objectInputStream.defaultReadObject();
        // The byte array is parsed back into a PrivateKeyInfo, and loadKey then repopulates the
        // three transient fields.
        this.loadKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) objectInputStream.readObject()},
                2071795853, -2071795853, (int) System.currentTimeMillis()));
        state = stateHigh + 71;
        stateLow = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    /**
     * Both formulas combine the keyStore hash with BitOps2.hash of the payload value, and the
     * counter's parity picks which one runs.
     */
    @Override
    public final int hashCode() {
        int hash;
        int state = stateHigh + 85;
        stateLow = state % 128;
        if (state % 2 == 0) {
            hash = this.keyStore.hashCode() * (69 >>> BitOps2.hash(this.payload.getValue()));
        } else {
            hash = this.keyStore.hashCode() + BitOps2.hash(this.payload.getValue()) * 37;
        }
        state = stateHigh + 31;
        stateLow = state % 128;
        int parity = state % 2;
        return hash;
    }

    @Override
    public final boolean equals(Object object) {
        int state = stateLow + 29;
        int high = state % 128;
        stateHigh = high;
        if (state % 2 == 0) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof EncodedPrivateKey5)) {
                high += 85;
                stateLow = high % 128;
                if (high % 2 == 0) {
                    int trap = 74 / 0;
                }
                return false;
            }
            EncodedPrivateKey5 encodedPrivateKey5 = (EncodedPrivateKey5) object;
            // The other key's keyStore is cast to PayloadWriter before matching, so it must be
            // one.
            if (this.keyStore.matches((PayloadWriter) encodedPrivateKey5.keyStore)
                    && BitOps2.contentEquals(this.payload.getValue(), encodedPrivateKey5.payload.getValue())) {
                int next = stateLow + 105;
                stateHigh = next % 128;
                int parity = next % 2;
                return true;
            }
            return false;
        }
        throw null;
    }

    /**
     * Every call re-encodes through encodeKey and returns new bytes, or null if encoding failed.
     */
    @Override
    public final byte[] getEncoded() {
        return (byte[]) encodeKey(new Object[]{this}, 247763644, -247763644, System.identityHashCode(this));
    }

    @Override
    public final String getFormat() {
        // The counter's parity picks between two argument sets for decryptString, and the result
        // arrives in objectArray[0].
        Object[] objectArray = new Object[1];
        int state = stateHigh + 93;
        stateLow = state % 128;
        if (state % 2 != 0) {
            EncodedPrivateKey5.decryptString(TextUtils.getTrimmedLength("") + 5, Drawable.resolveOpacity(0, 0) + 129,
                    false, "", ExpandableListView.getPackedPositionType(0L) + 6, objectArray);
        } else {
            EncodedPrivateKey5.decryptString(5 % TextUtils.getTrimmedLength(""), 4087 % Drawable.resolveOpacity(1, 1),
                    true, "", 116 / ExpandableListView.getPackedPositionType(0L), objectArray);
        }
        // Interning makes repeated calls return the same String instance.
        String format = ((String) objectArray[0]).intern();
        state = stateHigh + 85;
        stateLow = state % 128;
        int parity = state % 2;
        return format;
    }

    @Override
    public final String getAlgorithm() {
        int state = stateLow + 79;
        stateHigh = state % 128;
        int parity = state % 2;
        // Rotation, offset and length are derived from platform calls before being passed to
        // decryptString.
        int rotation = 6 - (android.os.Process.myPid() >> 22);
        int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 145;
        int length = 6 - View.getDefaultSize(0, 0);
        Object[] objectArray = new Object[1];
        // Reverse is always true here, so the decoded text is rotated and then reversed.
        EncodedPrivateKey5.decryptString(rotation, offset, true, "", length, objectArray);
        String algorithm = ((String) objectArray[0]).intern();
        state = stateLow + 3;
        stateHigh = state % 128;
        if (state % 2 == 0) {
            return algorithm;
        }
        throw null;
    }

    /**
     * Reads the node chain, then derives keyStore through two KeyedPair.dispatch steps from the
     * cipher provider's element, then decodes the payload; an IOException from any step leaves
     * some fields unset.
     */
    private void loadKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        int state = stateHigh + 105;
        stateLow = state % 128;
        int parity = state % 2;
        this.chain = privateKeyInfo.getNodeChain();
        KeyedPair keyedPair = (KeyedPair) KeyedPair.dispatch(new Object[]{privateKeyInfo.getCipherProvider()
                .getElement()}, -897901407, 897901410, (int) System.currentTimeMillis());
        CipherProvider cipherProvider = (CipherProvider) KeyedPair.dispatch(new Object[]{keyedPair}, -498033699,
                498033699, System.identityHashCode(keyedPair));
        this.keyStore = cipherProvider.getKey();
        this.payload = (SealedPayload2) PrivateKeyInfo3.decodePayload(privateKeyInfo);
        state = stateLow + 65;
        stateHigh = state % 128;
        parity = state % 2;
    }

    /**
     * The constructor fails with the same IOException loadKey throws.
     */
    public EncodedPrivateKey5(PrivateKeyInfo privateKeyInfo) throws IOException {
        this.loadKey(privateKeyInfo);
    }

    /*
     * Builds a name of count * 2 + 1 characters into result[0] by accumulating deltas from keyTable.
     */
    private static void decodeText(short seed, short offset, short count, Object[] result) {
        // Each result has an odd length: count 2 gives 5 bytes, and count 0 gives one byte with no
        // table read.
        int length = count * 2 + 1;
        byte[] table = keyTable;
        // The first byte is 109 minus seed, and each later byte adds the next table delta to the
        // previous one.
        int value = 109 - seed;
        // Offset 0 starts the table reads at index 4, and each step of offset moves the start back
        // by 4.
        int tableIndex = 4 - offset * 4;
        byte[] bytes = new byte[length];
        int position = 0;
        int last = length - 1;
        // Without a table the starting index is folded into the first value and stepped once.
        if (table == null) {
            value += tableIndex;
            tableIndex++;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                // The hibyte 0 constructor maps each byte to the char with the same low eight
                // bits.
                result[0] = new String(bytes, 0);
                return;
            }
            position++;
            value += table[tableIndex];
            tableIndex++;
        }
    }

    /**
     * Overwrites the keyIndex set just before in the static block, leaving it at 131.
     */
    static void initTables() {
        keyTable = new byte[]{};
        keyIndex = 131;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // keyIndex is set to 0 before initTables, which then replaces it, so the value after class
        // loading is 131.
        keyIndex = 0;
        EncodedPrivateKey5.initTables();
        cursor = 0;
        cursorStep = 1;
        stateLow = 1;
        stateHigh = 0;
        // magicKey is the second argument of every reflected transform call in decryptString.
        magicKey = -952213003;
    }
}
