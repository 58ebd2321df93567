/*
 * Wraps a public key as a parsed token plus a key object, both rebuilt from a DigestInfo by
 * loadFrom in the constructor and again on deserialization. getEncoded turns the token back into
 * bytes through PayloadConverter, and writeObject stores those bytes so that readObject can feed
 * them back into loadFrom. The format and algorithm names come from decryptString, which runs 16
 * two-step rounds per character pair through a method looked up reflectively and cached in
 * ReflectionCache.methodCache. equals and hashCode combine the key object with the token's key
 * data. Every method also updates the static counters, which all instances share.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

/**
 * Both instance fields are transient, so the default serialized form carries no key state;
 * writeObject and readObject must add the encoded bytes and rebuild both fields from them.
 */
public final class EncodedPublicKey2 implements PublicKey {
    /**
     * With a count of 0, unscrambleChars writes one byte and returns before indexing this table,
     * so the empty array set by initTables is never read on that path.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    // Counters that drive the opaque branch predicates.
    private static int cycleIndex;
    private static int cycleStep;
    private static int layoutIndex;
    private static int navIndex;
    // Key material for the string decoder.
    private static char keyPart0;
    private static char keyPart1;
    private static char keyPart2;
    private static char keyPart3;
    /**
     * Produced by ResponseParser.decode in loadFrom; it supplies the bytes for getEncoded and the
     * key data compared in equals and hashed in hashCode.
     */
    private transient NamedToken token;
    private transient Key2 key;

    static {
        // Runs before the key parts are assigned, so nameBytes is already set when any decode
        // first reaches unscrambleChars.
        initTables();
        cycleIndex = 0;
        cycleStep = 1;
        layoutIndex = 0;
        navIndex = 1;
        keyPart0 = '\ua5e5';
        keyPart1 = '\u3b34';
        keyPart2 = '\uf0b2';
        keyPart3 = '\uac40';
    }

    // Decodes an obfuscated string of the given length; each character pair is transformed over 16 rounds
    // by a reflectively loaded routine.
    private static void decryptString(String encoded, int length, Object[] result) {
        try {
            // A null input is cast to a null array, and the later read of source.length then
            // throws a NullPointerException, which is rethrown unchecked by the outer catch.
            char[] source = (char[]) ((encoded != null ? 43 : 15) != 43 ? encoded : encoded.toCharArray());
            CharCursor cursor = new CharCursor();
            char[] decoded = new char[source.length];
            cursor.index = 0;
            // Characters are handled two at a time, so the input length must be even; with an odd
            // length the read of the second character runs past the end and throws.
            char[] pair = new char[2];
            outer: while (true) {
                int index = cursor.index;
                if (index >= source.length) {
                    break;
                }
                pair[0] = source[index];
                index++;
                pair[1] = source[index];
                int counter = cycleStep + 39;
                cycleIndex = counter % 128;
                int parity = counter % 2;
                // The round constant starts at 58224 and drops by 40503 after each round, as plain
                // int arithmetic without wrapping: 17721 after round one, then -22782 after round
                // two.
                int sum = 58224;
                int round = 0;
                Throwable failure;
                while (true) {
                    if ((round < 16 ? 1 : 0) != 0) {
                        int roundCounter = cycleStep + 101;
                        cycleIndex = roundCounter % 128;
                        int roundParity = roundCounter % 2;
                        char high = pair[1];
                        char low = pair[0];
                        // Operator precedence makes this (low + sum) ^ ((low << 4) + part); the
                        // char cast keeps only the low 16 bits of the XOR with the long constant.
                        int mixed = low + sum ^ (low << 4) + (char) (int) (keyPart1 ^ 0x8c7f1b8cf2d29489L);
                        int shifted = low >>> 5;
                        char roundKey = keyPart0;
                        Map methodCache;
                        char firstResult;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) high;
                            methodCache = ReflectionCache.methodCache;
                            // Both halves of a round use the same cache key, so once the Method is
                            // stored here the lookup block is skipped for every later half-round
                            // and call.
                            Object method = methodCache.get(278554171);
                            if (method == null) {
                                int nameLength = 43 - View.combineMeasuredStates(0, 0);
                                long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class cipherClass = (Class) ReflectionCache.loadClass(nameLength,
                                        (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1)
                                        + 52892), 339 - View.MeasureSpec.getSize(0));
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = cipherClass.getMethod("", parameterTypes);
                                methodCache.put(278554171, method);
                            }
                            // The reflected method is static, so the receiver is null; its four
                            // int arguments are the other half, the mixed value, the shifted value
                            // and a key part, and its boxed Character result replaces pair[1].
                            firstResult = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            // Leaving the round loop with failure set skips the write-out and goes
                            // straight to the rethrow below.
                            break;
                        }
                        pair[1] = firstResult;
                        char previousLow = pair[0];
                        // The second half repeats the first, now mixing the freshly computed
                        // pair[1] with keyPart2 and keyPart3 to produce the new pair[0].
                        int mixedSecond = firstResult + sum
                                ^ (firstResult << 4) + (char) (int) (keyPart2 ^ 0x8c7f1b8cf2d29489L);
                        int shiftedSecond = firstResult >>> 5;
                        char secondKey = keyPart3;
                        char secondResult;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) secondKey;
                            args[2] = shiftedSecond;
                            args[1] = mixedSecond;
                            args[0] = (int) previousLow;
                            Object method = methodCache.get(278554171);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class cipherClass = (Class) ReflectionCache.loadClass((zoomControlsTimeout < 0L ? -1
                                        : zoomControlsTimeout == 0L ? 0 : 1) + 42,
                                        (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 52892),
                                        (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 340);
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = cipherClass.getMethod("", parameterTypes);
                                methodCache.put(278554171, method);
                            }
                            secondResult = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        pair[0] = secondResult;
                        sum -= 40503;
                        round++;
                        int endCounter = cycleStep + 37;
                        cycleIndex = endCounter % 128;
                        int endParity = endCounter % 2;
                        continue;
                    }
                    // After all 16 rounds, the finished pair is stored at the cursor's current
                    // position.
                    int position = cursor.index;
                    decoded[position] = pair[0];
                    decoded[position + 1] = pair[1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map methodCache = ReflectionCache.methodCache;
                        // This call receives the cursor twice and must advance cursor.index; the
                        // outer loop reads the index again on each pass and stops only when it
                        // reaches the source length.
                        Object method = methodCache.get(575768547);
                        if (method == null) {
                            int nameLength = 39 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            char seed = (char) TextUtils.getTrimmedLength("");
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            Class advanceClass = (Class) ReflectionCache.loadClass(nameLength, seed,
                                    (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 1739);
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] nameHolder = new Object[1];
                            // All-zero arguments make unscrambleChars emit a single character from
                            // its starting value, so this method name never depends on the table
                            // contents.
                            unscrambleChars(zero, zeroCopy, (byte) zeroCopy, nameHolder);
                            method = advanceClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(575768547, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue outer;
                    } catch (Throwable e) {
                        failure = e;
                    }
                    break;
                }
                // A failure from Method.invoke arrives wrapped, so the underlying cause is thrown
                // when present; the outer catch then rethrows either one unchanged.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Only the first length characters are kept; a length above the source length makes
            // the String constructor throw.
            result[0] = new String(decoded, 0, length);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Picks one of two decode lengths from the parity of the shared counter and returns the
     * interned string; getAlgorithm calls it with this key in args[0]. For example, layoutIndex 0
     * gives a counter of 3, which is odd, so the first branch runs.
     */
    public static Object resolveName(Object[] args, int i, int i2, int i3) {
        EncodedPublicKey2 publicKey = (EncodedPublicKey2) args[0];
        int counter = layoutIndex + 3;
        navIndex = counter % 128;
        Object decoded;
        if ((counter % 2 == 0 ? 35 : 68) != 35) {
            // Shifting right by 16 gives 0 for any fading edge length below 65536, leaving a
            // length of 6.
            int length = 6 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] holder = new Object[1];
            decryptString("", length, holder);
            decoded = holder[0];
        } else {
            int length = 87 - ViewConfiguration.getFadingEdgeLength() * 100;
            Object[] holder = new Object[1];
            decryptString("", length, holder);
            decoded = holder[0];
        }
        // Interning makes repeated calls return the same String instance for equal names.
        String name = ((String) decoded).intern();
        int next = layoutIndex + 91;
        navIndex = next % 128;
        int parity = next % 2;
        return name;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        int counter = navIndex + 105;
        layoutIndex = counter % 128;
        int parity = counter % 2;
        // Writes the empty default form first so that the stream layout matches defaultReadObject
        // in readObject; the encoded bytes follow as one object, which is null if getEncoded
        // failed.
        stream.defaultWriteObject();
        stream.writeObject(getEncoded());
        int next = layoutIndex + 7;
        navIndex = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int unused = 58 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int counter = navIndex + 85;
        layoutIndex = counter % 128;
        int parity = counter % 2;
        stream.defaultReadObject();
        // Reads back the byte array written by writeObject, in the same order, and rebuilds token
        // and key through the same path the constructor uses.
        loadFrom(DigestInfo.wrap((byte[]) stream.readObject()));
        int next = layoutIndex + 37;
        navIndex = next % 128;
        int nextParity = next % 2;
    }

    @Override
    public final String getFormat() {
        int counter = layoutIndex + 17;
        navIndex = counter % 128;
        int parity = counter % 2;
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // The sign of complexToFraction for zero data, which is 0, is added to a base of 5, giving
        // a length of 5.
        int length = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 5;
        Object[] holder = new Object[1];
        decryptString("", length, holder);
        String format = ((String) holder[0]).intern();
        int next = navIndex + 113;
        layoutIndex = next % 128;
        int nextParity = next % 2;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        int counter = layoutIndex + 123;
        navIndex = counter % 128;
        int parity = counter % 2;
        byte[] encoded;
        try {
            // A conversion failure is reported as a null result instead of an exception, so
            // callers, writeObject included, must be able to handle null.
            encoded = PayloadConverter.convert(token).getEncoded();
        } catch (IOException e) {
            return null;
        }
        int next = navIndex + 17;
        layoutIndex = next % 128;
        if ((next % 2 != 0 ? 52 : 70) != 70) {
            try {
                int unused = 99 / 0;
                return encoded;
            } catch (Throwable e) {
                throw e;
            }
        }
        return encoded;
    }

    @Override
    public final String getAlgorithm() {
        // Passes this key plus its identity hash; resolveName reads only the first array element.
        return (String) resolveName(new Object[]{this}, 1000719162, -1000719162, System.identityHashCode(this));
    }

    @Override
    public final int hashCode() {
        int counter = navIndex + 21;
        layoutIndex = counter % 128;
        int result;
        // An odd counter gives keyHash * (dataHash + 48); an even one gives keyHash + dataHash *
        // 37, where dataHash is the byte-array hash of the token's key data.
        if ((counter % 2 != 0 ? 11 : 89) != 89) {
            int keyHash = key.hashCode();
            NamedToken token = this.token;
            result = keyHash
                    * (ByteArrays.hashOf((byte[]) NamedToken.getKeyData(new Object[]{token},
                    164519070, -164519070, System.identityHashCode(token))) + 48);
        } else {
            int keyHash = key.hashCode();
            NamedToken token = this.token;
            result = keyHash
                    + ByteArrays.hashOf((byte[]) NamedToken.getKeyData(new Object[]{token},
                    164519070, -164519070, System.identityHashCode(token))) * 37;
        }
        int next = navIndex + 121;
        layoutIndex = next % 128;
        int parity = next % 2;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        int layout = layoutIndex;
        int counter = layout + 27;
        navIndex = counter % 128;
        if (counter % 2 != 0) {
            if (other == this) {
                return true;
            }
            if (other instanceof EncodedPublicKey2) {
                EncodedPublicKey2 otherKey = (EncodedPublicKey2) other;
                // Two keys are equal only when their key objects match and the byte contents of
                // their tokens' key data are identical, compared with ByteArrays.areEqual rather
                // than by reference.
                if (key.matches((PayloadWriter) otherKey.key)) {
                    NamedToken token = this.token;
                    byte[] ownData = (byte[]) NamedToken.getKeyData(new Object[]{token},
                            164519070, -164519070, System.identityHashCode(token));
                    NamedToken otherToken = otherKey.token;
                    if ((ByteArrays.areEqual(ownData,
                            (byte[]) NamedToken.getKeyData(new Object[]{otherToken},
                            164519070, -164519070, System.identityHashCode(otherToken))) ? 1 : 0)
                            != 0) {
                        int next = navIndex + 59;
                        layoutIndex = next % 128;
                        if (next % 2 == 0) {
                            return true;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                return false;
            }
            layout += 63;
            navIndex = layout % 128;
            if (layout % 2 == 0) {
                try {
                    int unused = 34 / 0;
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void loadFrom(DigestInfo keyInfo) throws IOException {
        int counter = navIndex + 27;
        layoutIndex = counter % 128;
        int branch = counter % 2 != 0 ? 9 : 7;
        // The decoded value is cast to NamedToken, so input that decodes to another type fails
        // here with a ClassCastException.
        NamedToken parsed = (NamedToken) ResponseParser.decode(keyInfo);
        // The token is assigned before the key is built, so if fromName throws, the new token sits
        // beside whatever key was there before.
        token = parsed;
        if (branch != 7) {
            key = ObfuscatedStrings.fromName((String) NamedToken.dispatch(new Object[]{parsed}, 587167789, -587167789,
                    System.identityHashCode(parsed)));
            try {
                int unused = 35 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            key = ObfuscatedStrings.fromName((String) NamedToken.dispatch(new Object[]{parsed}, 587167789, -587167789,
                    System.identityHashCode(parsed)));
        }
        int next = navIndex + 5;
        layoutIndex = next % 128;
        int parity = next % 2;
    }

    /**
     * Any IOException from parsing escapes the constructor, so no partly built key is returned.
     */
    public EncodedPublicKey2(DigestInfo keyInfo) throws IOException {
        loadFrom(keyInfo);
    }

    // Builds a string from the running differences stored in nameBytes.
    private static void unscrambleChars(short count, byte step, short offset, Object[] result) {
        // The read position starts at 4 - 4 * step, the first value at 3 * offset + 110, and the
        // output holds 3 * count + 1 bytes; each later byte is the previous value minus the next
        // table delta.
        int position = 4 - step * 4;
        int value = offset * 3 + 110;
        int size = count * 3 + 1;
        byte[] table = nameBytes;
        byte[] out = new byte[size];
        int written = -1;
        int last = size - 1;
        // Without a table the position moves by one and the start value drops by size - 1; the
        // loop would still index the table afterwards unless size is 1.
        if (table == null) {
            position++;
            written = -1;
            value = -last + value;
        }
        while (true) {
            written++;
            out[written] = (byte) value;
            if (written == last) {
                // The hibyte constructor makes each output char equal to its byte read as
                // unsigned, with a zero high byte.
                result[0] = new String(out, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value = -delta + value;
        }
    }

    /**
     * Invoked from the static initializer, so the table and seed are set before any other static
     * use.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 240;
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable escapes unchanged; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(...) and satisfy
        // flow analysis, though the method never returns.
        throw (T) thrown;
    }
}
