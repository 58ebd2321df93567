/*
 * Wraps a private key held as a parsed payload plus a node chain, and exposes the PrivateKey
 * contract and Java serialization over them. The constructor and readObject both go through
 * loadFrom, which takes the node chain from a PrivateKeyInfo and parses the payload with
 * KeyInfoParser. getEncoded rebuilds the encoding from those two fields through BlockCodec, while
 * hashCode and equals work on the bytes obtained by unwrapping the payload. The algorithm and
 * format names are produced at run time by decryptString from static tables, with helper methods
 * looked up by reflection and cached in ClassResolver.methodCache. Most methods also advance the
 * shared static counters stateIndex and stateStep and branch on their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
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
 * Both instance fields are transient, so the serialized form is the default fields followed by the
 * bytes from getEncoded, and readObject rebuilds both fields from those bytes.
 */
public final class EncodedPrivateKey2 implements PrivateKey, KeyAlias  {

    /**
     * Parsed key payload; unwrapping it yields the bytes that hashCode and equals compare.
     */
    private transient OpenedPayload payload;
    /**
     * Node chain taken from the PrivateKeyInfo and passed with the payload to BlockCodec.readBlock
     * to rebuild the encoding.
     */
    private transient AbstractNodeChain nodeChain;

    public EncodedPrivateKey2(PrivateKeyInfo keyInfo) throws IOException {
        loadFrom(keyInfo);
    }

    @Override
    public final String getAlgorithm() {
        stateStep = (stateIndex + 75) % 128;
        long uptime = SystemClock.uptimeMillis();
        // Every decryptString argument here is computed from platform calls on constant inputs, so
        // the same seeds are used on every call and none depend on the key itself.
        byte mask = (byte) (1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
        int lengthSeed = TextUtils.getCapsMode("", 0, 0) - 51;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int builderSeed = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) - 1621796616;
        int tableIndex = 761804274 + TextUtils.lastIndexOf("", '0');
        short origin = (short) (AndroidCharacter.getMirror('0') + 52);
        Object[] result = new Object[1];
        decryptString(mask, lengthSeed, builderSeed, tableIndex, origin, result);
        // Interning means repeated calls return the same String instance for the same content.
        String algorithm = ((String) result[0]).intern();
        stateStep = (stateIndex + 65) % 128;
        return algorithm;
    }

    @Override
    public final String getFormat() {
        // Passes this key as the only array element; decodeInterned reads none of its three int
        // parameters, so the selector pair and identity hash do not change the result.
        return (String) decodeInterned(new Object[]{this}, 1252838557, -1252838557, System.identityHashCode(this));
    }

    @Override
    public final byte[] getEncoded() {
        // The encoding is rebuilt from payload and nodeChain on each call rather than cached.
        int step = stateIndex + 15;
        stateStep = step % 128;
        try {
            if (step % 2 != 0) {
                return BlockCodec.readBlock(payload, nodeChain).getEncoded();
            }
            BlockCodec.readBlock(payload, nodeChain).getEncoded();
        } catch (IOException e) {
            return null;
        }
        // counter parity trap: the even path fails
        throw null;
    }



    private void writeObject(ObjectOutputStream out) throws IOException {
        stateStep = (stateIndex + 61) % 128;
        // The encoded bytes must follow the default fields in this order, because readObject reads
        // them back in the same sequence.
        out.defaultWriteObject();
        out.writeObject(getEncoded());
        stateIndex = (stateStep + 111) % 128;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int step = stateStep + 123;
        stateIndex = step % 128;
        boolean evenStep = step % 2 == 0;
        in.defaultReadObject();
        // Reads the bytes written by writeObject; the cast requires that stream element to be a
        // byte array.
        byte[] rawEncoded = (byte[]) in.readObject();
        if (evenStep) {
            // The bytes are turned back into a PrivateKeyInfo through PrivateKeyInfo.dispatch and
            // then parsed by loadFrom, the same path the constructor takes, so a deserialized key
            // gets fresh payload and nodeChain values.
            loadFrom((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{rawEncoded}, 2071795853, -2071795853,
                    (int) System.currentTimeMillis()));
            int next = stateStep + 99;
            stateIndex = next % 128;
            if (next % 2 == 0) {
                return;
            }
            // counter parity trap: the odd path fails
            int trap = 68 / 0;
            return;
        }
        loadFrom((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{rawEncoded}, 2071795853, -2071795853,
                (int) System.currentTimeMillis()));
        throw null;
    }




    @Override
    public final int hashCode() {
        int step = stateIndex + 93;
        stateStep = step % 128;
        if (step % 2 != 0) {
            // The hash comes from the unwrapped payload bytes, the same bytes equals compares, so
            // keys with equal payload bytes hash alike.
            OpenedPayload currentPayload = this.payload;
            return ByteArrays.hash((byte[]) OpenedPayload.unwrap(new Object[]{currentPayload}, 378030649, -378030649,
                    System.identityHashCode(currentPayload)));
        }
        OpenedPayload currentPayload = this.payload;
        ByteArrays.hash((byte[]) OpenedPayload.unwrap(new Object[]{currentPayload}, 378030649, -378030649,
                System.identityHashCode(currentPayload)));
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        int step = stateStep;
        int next = step + 99;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            // The identity check returns true before any payload is unwrapped.
            if (obj != this) {
                // Only another EncodedPrivateKey2 can be equal, and the comparison covers the
                // unwrapped payload bytes through ByteArrays.areEqual, not the node chain.
                if (obj instanceof EncodedPrivateKey2) {
                    EncodedPrivateKey2 other = (EncodedPrivateKey2) obj;
                    OpenedPayload ownPayload = this.payload;
                    byte[] ownBytes = (byte[]) OpenedPayload.unwrap(new Object[]{ownPayload}, 378030649, -378030649,
                            System.identityHashCode(ownPayload));
                    OpenedPayload otherPayload = other.payload;
                    return ByteArrays.areEqual(ownBytes,
                            (byte[]) OpenedPayload.unwrap(new Object[]{otherPayload}, 378030649, -378030649,
                            System.identityHashCode(otherPayload)));
                }
                step += 109;
                stateIndex = step % 128;
                if (step % 2 == 0) {
                    return false;
                }
                throw null;
            }
            return true;
        }
        throw null;
    }


    private void loadFrom(PrivateKeyInfo key)
            throws IOException {
        stateIndex = (stateStep + 115) % 128;
        // nodeChain is assigned before parsing, so if KeyInfoParser.parse throws IOException the
        // node chain is already replaced while payload keeps its earlier value.
        nodeChain = key.getNodeChain();
        payload = (OpenedPayload) KeyInfoParser.parse(key);
        int next = stateIndex + 15;
        stateStep = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }







    /**
     * Shared counters, always stored modulo 128 after their first update, that methods throughout
     * the class advance and test for parity; being static, every instance and thread moves the
     * same values.
     */
    private static int cursorA = 0, cursorB = 1, stateIndex = 0, stateStep = 1;
    /**
     * Read by buildString when it forms reflective member names; initStatics sets it together with
     * decodeOffset.
     */
    private static byte decodeTable[] = null;
    private static int decodeOffset = 0;

    static {
        // Runs after the counter fields above are initialized and before the fields declared below
        // it receive their initializers.
        initStatics();
    }

    private static short[] shortTable;

    /**
     * Seeds that decryptString XORs with a fixed long constant to shift table indexes and lengths.
     */
    private static int seedX = -690110346;
    private static int seedY = 71961163;


    /**
     * When non-null it selects the byte path in decryptString; when null, shortTable is read
     * instead.
     */
    private static byte[] encodedKey = new byte[]{};
    private static int seedZ = 1692445999;

    static void initStatics() {
        decodeTable = new byte[]{};
        decodeOffset = 5;
    }

    // Decodes a string from the static tables through reflectively resolved helpers.
    private static void decryptString(byte xorMask, int lengthSeed, int builderSeed, int tableIndex, short origin, Object[] out) {
        try {
            // paddingState carries the read index, the loop counter and the previous and current
            // characters between the helper call and the decoding loop.
            PaddingState paddingState = new PaddingState();
            StringBuilder stringBuilder = new StringBuilder();
            Throwable failure;
            decode: {
                int length;
                try {
                    Object[] args = new Object[2];
                    // The first helper maps lengthSeed and seedY to the string length; a result of
                    // -1 means the length must instead be read from the tables.
                    args[1] = seedY;
                    args[0] = lengthSeed;
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(1450409688);
                    // The lookup misses only the first time; later calls reuse the Method cached
                    // under the same key.
                    if (method == null) {
                        Class type = (Class) ClassResolver.resolveClass(Color.green(0) + 67,
                                (char) (38944 - TextUtils.getTrimmedLength("")),
                                829 - (ViewConfiguration.getEdgeSlop() >> 16));
                        byte nameSeed = (byte) (decodeOffset - 5);
                        byte nameOffset = (byte) (nameSeed - 1);
                        Object[] name = new Object[1];
                        buildString(nameSeed, nameOffset, (byte) (nameOffset + 1), name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(1450409688, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Any reflective failure is kept and the labeled block is left, so the
                    // unwrapping and rethrow after it handle every error path.
                    failure = e;
                    break decode;
                }
                boolean fromTable = length == -1;
                if (fromTable) {
                    cursorA = (cursorB + 23) % 128;
                    // Each byte of encodedKey goes through a second reflective helper into a new
                    // array, leaving the static array itself unchanged.
                    byte[] key = encodedKey;
                    if (key != null) {
                        int keyLength = key.length;
                        byte[] newKey = new byte[keyLength];
                        for (int index = 0; index < keyLength; index++) {
                            byte value;
                            try {
                                Object[] args = {(int) key[index]};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    int classId = View.resolveSizeAndState(0, 0, 0) + 27;
                                    char classKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 52539);
                                    float fraction = TypedValue.complexToFloat(0);
                                    Class type = (Class) ClassResolver.resolveClass(classId, classKey,
                                            (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 2165);
                                    byte nameSeed = (byte) (decodeOffset - 4);
                                    byte nameOffset = (byte) -nameSeed;
                                    Object[] name = new Object[1];
                                    buildString(nameSeed, nameOffset, (byte) (nameOffset + 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                value = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            newKey[index] = value;
                        }
                        key = newKey;
                    }
                    // Without a key the length is a short read from shortTable; with a key,
                    // another helper call turns tableIndex and seedX into an index into the raw
                    // encodedKey bytes.
                    if (key == null) {
                        length = (short) ((short) (int) (shortTable[tableIndex
                                + (int) (seedX ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedY ^ 0xf0a445a3044a0a79L));
                    } else {
                        byte[] rawKey = encodedKey;
                        int keyIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = seedX;
                            args[0] = tableIndex;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(67
                                        - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        (char) (Color.rgb(0, 0, 0) + 16816160),
                                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 829);
                                byte nameSeed = (byte) (decodeOffset - 5);
                                byte nameOffset = (byte) (nameSeed - 1);
                                Object[] name = new Object[1];
                                buildString(nameSeed, nameOffset, (byte) (nameOffset + 1), name);
                                method = type.getMethod((String) name[0], int.class, int.class);
                                methodCache.put(1450409688, method);
                            }
                            keyIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        length = (byte) ((byte) (int) (rawKey[keyIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (seedY ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A length of zero or less skips decoding entirely and yields an empty string.
                if (length > 0) {
                    int counter = cursorA;
                    cursorB = (counter + 117) % 128;
                    // Decoding reads the table backward from this index, so it starts at the far
                    // end of the string's slice; a length taken from the tables moves the start
                    // one element further.
                    int arrayIndex = tableIndex + length - 2 + (int) (seedX ^ 0xf0a445a3044a0a79L);
                    int extra;
                    if (!fromTable) {
                        extra = 0;
                    } else {
                        counter += 7;
                        cursorB = counter % 128;
                        extra = 1;
                    }
                    paddingState.index = arrayIndex + extra;
                    Object appended;
                    try {
                        // The third helper receives paddingState and the builder and fills
                        // paddingState.current with the first character; its return value is cast
                        // back to StringBuilder and that character appended.
                        Object[] args = new Object[4];
                        args[3] = stringBuilder;
                        args[2] = seedZ;
                        args[1] = builderSeed;
                        args[0] = paddingState;
                        Map methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            int classId = 41 - TextUtils.getTrimmedLength("");
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class type = (Class) ClassResolver.resolveClass(classId,
                                    (char) (1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                                    View.resolveSizeAndState(0, 0, 0) + 182);
                            method = type.getMethod("", Object.class, int.class, int.class, Object.class);
                            methodCache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(paddingState.current);
                    paddingState.previous = paddingState.current;
                    // The key bytes are XOR-ed into a copy, but only whether a key exists matters
                    // below, because the loop reads encodedKey directly.
                    byte[] key = encodedKey;
                    if (key != null) {
                        int keyCounter = cursorA;
                        cursorB = (keyCounter + 81) % 128;
                        int keyLength = key.length;
                        byte[] newKey = new byte[keyLength];
                        cursorB = (keyCounter + 41) % 128;
                        for (int index = 0; index < keyLength; index++) {
                            cursorA = (cursorB + 29) % 128;
                            newKey[index] = (byte) (int) (key[index] ^ 0xf0a445a3044a0a79L);
                        }
                        key = newKey;
                    }
                    boolean shouldUseByteKey;
                    if (key != null) {
                        cursorA = (cursorB + 115) % 128;
                        shouldUseByteKey = true;
                    } else {
                        cursorA = (cursorB + 119) % 128;
                        shouldUseByteKey = false;
                    }
                    // The counter starts at 1 because the first character is already appended; for
                    // a length of 5 the loop runs with counter 1 to 4, adding four characters for
                    // five in total.
                    paddingState.counter = 1;
                    while (paddingState.counter < length) {
                        if (shouldUseByteKey) {
                            // Each character is the previous one plus the masked table value, so
                            // the output is a running sum and one changed element shifts every
                            // later character; the index moves down one element per step.
                            byte xorWithKey = (byte) (int) (encodedKey[paddingState.index--] ^ 0xf0a445a3044a0a79L);
                            paddingState.current = (char) (paddingState.previous + ((byte) (xorWithKey + origin) ^ xorMask));
                        } else {
                            short xorWithKey = (short) (int) (shortTable[paddingState.index--] ^ 0xf0a445a3044a0a79L);
                            paddingState.current = (char) (paddingState.previous + ((short) (xorWithKey + origin) ^ xorMask));
                        }
                        stringBuilder.append(paddingState.current);
                        paddingState.previous = paddingState.current;
                        paddingState.counter++;
                    }
                }
                out[0] = stringBuilder.toString();
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is rethrown when present to surface the helper's own error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable throwable) {
            // sneakyThrow lets checked throwables escape without a throws clause; its return value
            // is never produced, and the throw keyword only satisfies the language.
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to the inferred type T lets any Throwable be thrown from a method
        // that declares no checked exceptions.
        throw (T) throwable;
    }

    // Builds a member name for reflective lookup from decodeTable.
    private static void buildString(byte seed, int offset, int halfLength, Object[] out) {
        // Produces 2 * halfLength + 1 bytes: the first is seed * 3 + 102 and each later byte adds
        // the next table element, starting at offset + 5 because position is incremented before
        // each read. With halfLength 0 only the first byte is written.
        int position = offset + 4;
        int length = halfLength * 2 + 1;
        byte[] table = decodeTable;
        int current = seed * 3 + 102;
        byte[] chars = new byte[length];
        int index = 0;
        if (table == null) {
            current += length;
        }
        while (true) {
            int next = index + 1;
            chars[index] = (byte) current;
            if (next == length) {
                // The hibyte constructor with 0 maps each byte to the char with that byte's
                // unsigned value.
                out[0] = new String(chars, 0);
                return;
            }
            position++;
            current = table[position] + current;
            index = next;
        }
    }

    public static Object decodeInterned(Object[] args, int selector, int negatedSelector, int identity) {
        // args[0] must be an EncodedPrivateKey2 or the cast throws ClassCastException, though the
        // instance is not used afterwards.
        EncodedPrivateKey2 keyHolder = (EncodedPrivateKey2) args[0];
        int step = stateIndex + 61;
        stateStep = step % 128;
        Object obj;
        // The counter's parity picks one of two argument sets for decryptString; both read the
        // same platform values.
        if (step % 2 != 0) {
            byte mask = (byte) ExpandableListView.getPackedPositionGroup(0L);
            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int lengthSeed = -50 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
            int builderSeed = -1621796614 - View.MeasureSpec.makeMeasureSpec(0, 0);
            int tableIndex = (ViewConfiguration.getTouchSlop() >> 8) + 761804277;
            short origin = (short) (Color.blue(0) + 40);
            Object[] result = new Object[1];
            decryptString(mask, lengthSeed, builderSeed, tableIndex, origin, result);
            obj = result[0];
        } else {
            byte mask = (byte) ExpandableListView.getPackedPositionGroup(0L);
            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int lengthSeed = 66 >>> (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
            int builderSeed = View.MeasureSpec.makeMeasureSpec(0, 0) - 1621796614;
            int tableIndex = 761804277 / (ViewConfiguration.getTouchSlop() + 108);
            short origin = (short) (33 >> Color.blue(1));
            Object[] result = new Object[1];
            decryptString(mask, lengthSeed, builderSeed, tableIndex, origin, result);
            obj = result[0];
        }
        // Interning makes every call return one shared instance per decoded string.
        String decoded = ((String) obj).intern();
        // The counter is advanced again after decoding, so each call moves the shared state twice.
        stateIndex = (stateStep + 115) % 128;
        return decoded;
    }
}
