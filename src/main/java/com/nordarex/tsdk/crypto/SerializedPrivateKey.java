/*
 * A private key whose working state is three transient values (a key, a node chain and a wrapped
 * key), all filled from a PrivateKeyInfo when the object is constructed or deserialized. Both
 * paths go through decodeEntry to unwrapAndBind. Serialization writes only the getEncoded bytes,
 * and readObject rebuilds the state by parsing them back. getFormat and getAlgorithm build their
 * strings with decryptString, which drives methods found by reflection and caches them in
 * ReflectionCache.methodCache. Static counters shared by every instance change on most calls, and
 * their parity picks which branch some methods take.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

/**
 * Acts as both a KeyReference and a java.security.PrivateKey, so it can be passed wherever a JCA
 * private key is expected.
 */
public final class SerializedPrivateKey implements KeyReference, PrivateKey {
    /**
     * These four counters are static, so every instance and every thread updates the same values;
     * each update is reduced modulo 128.
     */
    private static int stateCounter = 0;
    private static int stateCounterAlt = 1;
    private static int stateIndex = 0;
    private static int stateToggle = 1;
    /**
     * Never reassigned in the code shown, so the mask used in decryptString is the same for every
     * character and every call.
     */
    private static long keyMask = -465449896481995827L;
    /**
     * All instance fields are transient, so defaultWriteObject writes nothing for them and
     * readObject must rebuild each one.
     */
    private transient Key2 key;
    private transient AbstractNodeChain nodeChain;
    private transient WrappedKey wrapped;

    /**
     * Any Throwable from binding reaches the caller unchanged through rethrow, including
     * exceptions that are not IOException.
     */
    public SerializedPrivateKey(PrivateKeyInfo info) throws IOException {
        decodeEntry(new Object[]{this, info}, 54190770, -54190770, System.identityHashCode(this));
    }

    /**
     * Only params is used; tag, tagCheck and identity are ignored. params[0] must be the
     * SerializedPrivateKey to fill and params[1] its PrivateKeyInfo, or the casts in unwrapAndBind
     * fail.
     */
    public static Object decodeEntry(Object[] params, int tag, int tagCheck, int identity) {
        return unwrapAndBind(params);
    }

    // Decodes an obfuscated string through the reflectively loaded per-character transform.
    private static void decryptString(String payload, int key, Object[] out) {
        try {
            Object source;
            if (payload != null) {
                int counter = stateCounterAlt + 123;
                stateCounter = counter % 128;
                source = payload.toCharArray();
            } else {
                source = payload;
            }

            char[] encoded = (char[]) source;
            // DecoderState carries the key and the shared index into the reflective methods;
            // neither loop below increments index itself, so progress depends on those methods
            // changing state.index.
            DecoderState state = new DecoderState();
            state.key = key;
            int length = encoded.length;
            // Holds one intermediate value per input character, filled in the first pass and read
            // in the second.
            long[] inputChars = new long[length];
            state.index = 0;
            Throwable failure;

            decode:
            {
                while (state.index < encoded.length) {
                    int charIndex = state.index;
                    char current = encoded[charIndex];
                    Map methodCache = ReflectionCache.methodCache;
                    long xorValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        // Looks up the method by a fixed integer key; on a miss it loads the
                        // class, derives the method name with decodeBytes and stores the Method,
                        // so later characters and later calls skip the reflection.
                        Object cached = methodCache.get(-948056705);
                        if (cached == null) {
                            Class loaded = (Class) ReflectionCache.loadClass(69
                                    - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    (char) (32225 - TextUtils.indexOf("", '0', 0, 0)),
                                    934 - TextUtils.getOffsetBefore("", 0));
                            byte seed = $xorKey[2];
                            byte negated = (byte) -seed;
                            Object[] name = new Object[1];
                            decodeBytes((byte) (seed + 1), negated, (byte) (negated - 1), name);
                            cached = loaded.getMethod((String) name[0], int.class, Object.class, Object.class);
                            methodCache.put(-948056705, cached);
                        }
                        // Invoked as a static method (null receiver); its return value must be a
                        // Long, because it is unboxed straight into xorValue.
                        xorValue = (Long) ((Method) cached).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }

                    // The mask is the XOR of two fixed values, so each stored value is the
                    // method's result with one constant pattern flipped.
                    inputChars[charIndex] = xorValue ^ (keyMask ^ 0x34278295192ff578L);

                    // This second method takes only the state and runs once per character, after
                    // the value is stored.
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object cached = methodCache.get(-1317872680);
                        if (cached == null) {
                            Class loaded = (Class) ReflectionCache.loadClass(94
                                    - AndroidCharacter.getMirror('0'),
                                    (char) (ExpandableListView.getPackedPositionChild(0L) + 43185),
                                    1106 - (ViewConfiguration.getTouchSlop() >> 8));
                            byte seed = (byte) ($xorKey[2] + 1);
                            byte sameSeed = (byte) seed;
                            Object[] name = new Object[1];
                            decodeBytes(seed, sameSeed, (byte) sameSeed, name);
                            cached = loaded.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-1317872680, cached);
                        }
                        ((Method) cached).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }

                    int counter = stateCounterAlt + 85;
                    stateCounter = counter % 128;
                }

                // Second pass: each stored long is narrowed to its low 16 bits through the int and
                // char casts.
                char[] decoded = new char[length];
                state.index = 0;

                while (true) {
                    int charIndex = state.index;
                    if (charIndex >= encoded.length) {
                        // Reached only when state.index has passed the last character; the
                        // finished string is handed back through out[0].
                        String value = new String(decoded);
                        int counter = stateCounter + 59;
                        stateCounterAlt = counter % 128;
                        out[0] = value;
                        return;
                    }

                    decoded[charIndex] = (char) ((int) inputChars[charIndex]);

                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Map methodCache = ReflectionCache.methodCache;
                        Object cached = methodCache.get(-1317872680);
                        if (cached == null) {
                            Class loaded = (Class) ReflectionCache.loadClass(45 - TextUtils.indexOf("", '0', 0),
                                    (char) (43184 - ExpandableListView.getPackedPositionType(0L)),
                                    1106 - View.resolveSizeAndState(0, 0, 0));
                            byte seed = (byte) ($xorKey[2] + 1);
                            byte sameSeed = (byte) seed;
                            Object[] name = new Object[1];
                            decodeBytes(seed, sameSeed, (byte) sameSeed, name);
                            cached = loaded.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-1317872680, cached);
                        }
                        ((Method) cached).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                }
            }

            // Control gets here only through a break decode after a reflective call failed;
            // Method.invoke wraps the target's exception, so its cause is thrown when present, so
            // the underlying error surfaces.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the fields in a fixed order: nodeChain first, then key from two DerWrapper.dispatch
     * steps, then wrapped from KeyInfoParser.parse.
     */
    private static Object unwrapAndBind(Object[] params) {
        try {
            SerializedPrivateKey target = (SerializedPrivateKey) params[0];
            PrivateKeyInfo info = (PrivateKeyInfo) params[1];
            int counter = stateToggle + 27;
            stateIndex = counter % 128;
            target.nodeChain = info.getNodeChain();
            // The first dispatch turns the cipher provider's element into a DerWrapper; the second
            // turns that wrapper into a CipherProvider whose getKey supplies the key.
            DerWrapper encoded = (DerWrapper) DerWrapper.dispatch(
                    new Object[]{info.getCipherProvider().getElement()}, -828770360, 828770361,
                    (int) System.currentTimeMillis());
            target.key = ((CipherProvider) DerWrapper.dispatch(new Object[]{encoded}, -211717910, 211717910,
                    System.identityHashCode(encoded))).getKey();
            target.wrapped = (WrappedKey) KeyInfoParser.parse(info);
            int nextCounter = stateIndex + 109;
            stateToggle = nextCounter % 128;
            if (nextCounter % 2 != 0) {
                return null;
            }
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The encoded bytes must be written after defaultWriteObject, because readObject reads them in
     * that same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        int counter = stateToggle + 117;
        stateIndex = counter % 128;
        boolean even = counter % 2 == 0;
        stream.defaultWriteObject();
        if (even) {
            stream.writeObject(this.getEncoded());
            int nextCounter = stateIndex + 45;
            stateToggle = nextCounter % 128;
        } else {
            stream.writeObject(this.getEncoded());
            throw null;
        }
    }

    /**
     * Reads the single byte array that writeObject wrote, parses it into a PrivateKeyInfo and
     * rebinds through the constructor's path.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int counter = stateToggle + 89;
        stateIndex = counter % 128;
        stream.defaultReadObject();
        PrivateKeyInfo info = (PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) stream.readObject()},
                2071795853, -2071795853, (int) System.currentTimeMillis());
        decodeEntry(new Object[]{this, info}, 54190770, -54190770, System.identityHashCode(this));
        int nextCounter = stateToggle + 61;
        stateIndex = nextCounter % 128;
        if (nextCounter % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final String getFormat() {
        int counter = stateToggle + 31;
        stateIndex = counter % 128;
        Object[] out = new Object[1];
        decryptString("", Color.rgb(0, 0, 0) + 16825553, out);
        // Interning returns one shared String instance for equal results across calls.
        String format = ((String) out[0]).intern();
        int nextCounter = stateToggle + 51;
        stateIndex = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            return format;
        } else {
            throw null;
        }
    }

    @Override
    public final byte[] getEncoded() {
        int counter = stateIndex + 119;
        stateToggle = counter % 128;
        int parity = counter % 2;

        Asn1Encodable encodable;
        try {
            boolean hasName;
            if (parity != 0) {
                hasName = this.wrapped.getName() != null;
            } else {
                String name = this.wrapped.getName();
                int poison = 55 / 0;
                hasName = name != null;
            }

            // A named wrapped key is encoded by BlockCodec.readBlock with the node chain; an
            // unnamed one gets a fresh PrivateKeyInfo built here.
            if (hasName) {
                int nextCounter = stateToggle + 119;
                stateIndex = nextCounter % 128;
                if (nextCounter % 2 == 0) {
                    encodable = BlockCodec.readBlock(this.wrapped, this.nodeChain);
                } else {
                    BlockCodec.readBlock(this.wrapped, this.nodeChain);
                    throw null;
                }

                int lastCounter = stateIndex + 83;
                stateToggle = lastCounter % 128;
            } else {
                // The new structure pairs KeyIdentifiers.KEY_ALGORITHM with the key nested as
                // DerWrapper(CipherProvider(key)), then adds a copy of the wrapped bytes and the
                // node chain.
                encodable = new PrivateKeyInfo(new CipherProvider(KeyIdentifiers.KEY_ALGORITHM,
                        new DerWrapper(new CipherProvider(this.key))),
                        new ReflectiveCodec(this.wrapped.copyBytes()), this.nodeChain);
            }

            // Both branches end here, so the caller always gets the bytes of whichever
            // Asn1Encodable was chosen.
            return encodable.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final String getAlgorithm() {
        int counter = stateToggle + 103;
        stateIndex = counter % 128;
        int decodeKey = 49870 - TextUtils.indexOf("", '0');
        Object[] out = new Object[1];
        decryptString("", decodeKey, out);
        // Interned like getFormat's result, so repeated calls return the same instance.
        String algorithm = ((String) out[0]).intern();
        int nextCounter = stateToggle + 81;
        stateIndex = nextCounter % 128;
        return algorithm;
    }

    @Override
    public final int hashCode() {
        int counter = stateIndex + 93;
        stateToggle = counter % 128;
        int result;
        if (counter % 2 != 0) {
            // Mixes the key's hash with ByteArrays.hash of the wrapped key's bytes from
            // WrappedKey.dispatch; the parity of the shared counter decides which formula runs.
            result = key.hashCode() + ByteArrays.hash((byte[]) WrappedKey.dispatch(new Object[]{this.wrapped},
                    862738426, -862738426, System.identityHashCode(this.wrapped))) * 37;
        } else {
            result = key.hashCode() / (ByteArrays.hash((byte[]) WrappedKey.dispatch(new Object[]{this.wrapped},
                    862738426, -862738426, System.identityHashCode(this.wrapped))) + 8);
        }
        int nextCounter = stateToggle + 35;
        stateIndex = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            return result;
        }
        throw null;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity is checked first, so comparing an object with itself never touches the key or
        // the wrapped data.
        if (other == this) {
            return true;
        } else if (!(other instanceof SerializedPrivateKey)) {
            return false;
        } else {
            int counter = stateIndex + 105;
            stateToggle = counter % 128;
            SerializedPrivateKey otherKey = (SerializedPrivateKey) other;
            if (counter % 2 != 0) {
                // Matching needs both parts: the keys must match and the wrapped bytes from the
                // same dispatch call must be equal.
                if (this.key.matches((PayloadWriter) otherKey.key)) {
                    int matchCounter = stateIndex + 77;
                    stateToggle = matchCounter % 128;
                    byte[] ownData = (byte[]) WrappedKey.dispatch(new Object[]{this.wrapped}, 862738426, -862738426,
                            System.identityHashCode(this.wrapped));
                    if (ByteArrays.areEqual(ownData, (byte[]) WrappedKey.dispatch(new Object[]{otherKey.wrapped},
                            862738426, -862738426, System.identityHashCode(otherKey.wrapped)))) {
                        return true;
                    }
                }

                // Any mismatch, whether in the keys or in the bytes, falls through to a false
                // result.
                int missCounter = stateIndex + 19;
                stateToggle = missCounter % 128;
                return false;
            }

            this.key.matches((PayloadWriter) otherKey.key);
            throw null;
        }
    }

    /**
     * Runs the same binding as the constructor, replacing all three transient fields from the
     * given info.
     */
    private void bind(PrivateKeyInfo info) throws IOException {
        decodeEntry(new Object[]{this, info}, 54190770, -54190770, System.identityHashCode(this));
    }

    static {
        // Static blocks and field initializers run in textual order, so initStatics runs first and
        // the initializers below then assign the same values again.
        initStatics();
    }

    private static byte[] $xorKey = {};
    private static int $keyMagic = 70;

    // Builds a method name by walking the $xorKey table from the given offsets.
    private static void decodeBytes(short length, short start, byte offset, Object[] out) {
        int size = length * 3 + 1;
        int written = 0;
        // The table position moves back two entries for each unit of offset, counting from 4.
        int tableIndex = 4 - offset * 2;
        int current = 98 - start;
        byte[] bytes = new byte[size];
        if ($xorKey == null) {
            ++tableIndex;
            current = size + -current;
        }

        while (true) {
            bytes[written] = (byte) current;
            ++written;
            if (written == size) {
                // This deprecated String constructor uses 0 as the high byte, so each char equals
                // its byte read as unsigned, from 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }

            byte step = $xorKey[tableIndex];
            ++tableIndex;
            current += -step;
        }
    }

    /**
     * Resets the decode table and its companion value.
     */
    static void initStatics() {
        $xorKey = new byte[]{};
        $keyMagic = 70;
    }

    /**
     * T is inferred as RuntimeException at each call site, so checked exceptions pass without
     * being declared. Because it returns RuntimeException, callers can write throw rethrow(...)
     * and the compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
