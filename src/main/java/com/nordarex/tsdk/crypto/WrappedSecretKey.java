/*
 * Holds a private key parsed from a PrivateKeyInfo and gives it back in encoded form. The
 * constructor and deserialization both go through loadFromPrivateKey, which sets the node chain,
 * the parsed key set and the algorithm name. getEncoded rebuilds the encoding from the key set and
 * node chain on every call, and hashCode, equals and writeObject all depend on it. The format
 * string is built at run time: formatOf calls decodeString, which maps characters through a table
 * using static methods found by reflection and cached in ClassResolver.methodCache.
 * decodeMethodName builds those method names from dataKey, which the static initializer fills
 * through init before setting the other counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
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
import java.util.Map;

public final class WrappedSecretKey implements WrappedPrivateKey {

    /**
     * All three fields are transient, so default serialization skips them. writeObject stores the
     * encoding instead, and readObject rebuilds all three from it.
     */
    private transient KeySet2 keySet;
    private transient String algorithmName;
    private transient AbstractNodeChain nodeChain;

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // The default fields are written first so the stream layout matches readObject, which
        // reads them back before the byte array.
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The byte array read here is the one writeObject wrote after the default fields. It goes
        // through PrivateKeyInfo.dispatch, and the result is loaded exactly as the constructor
        // loads it, so an IOException from parsing fails deserialization.
        loadFromPrivateKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) in.readObject()},
                2071795853, -2071795853, (int) System.currentTimeMillis()));
    }

    @Override
    public final String getFormat() {
        // formatOf builds the string again through decodeString on each call and interns it, so
        // every result with the same content is the same instance.
        return (String) formatOf(new Object[]{this}, 107414511, -107414511,
                System.identityHashCode(this));
    }

    @Override
    public final byte[] getEncoded() {
        // A new block is read from keySet and nodeChain on every call, so callers get a fresh
        // array each time rather than a field.
        try {
            return BlockCodec.readBlock(keySet, nodeChain).getEncoded();
        } catch (IOException ex) {
            // On an IOException the caller gets null instead of an exception. hashCode and equals
            // then work on that null.
            return null;
        }
    }

    @Override
    public final String getAlgorithm() {
        return algorithmName;
    }

    @Override
    public final int hashCode() {
        // The hash is taken from the encoded bytes, which keeps it consistent with equals, since
        // equals also compares encodings.
        return ByteArrays.hashOf(getEncoded());
    }

    @Override
    public final boolean equals(Object rhs) {
        // Same instance returns true at once. null or any other type fails the instanceof test and
        // returns false. Two separate instances built from the same key info compare equal because
        // their encodings match.
        if (rhs != this) {
            if (rhs instanceof WrappedSecretKey) {
                WrappedSecretKey that = (WrappedSecretKey) rhs;
                return ByteArrays.areEqual(this.getEncoded(), that.getEncoded());
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void loadFromPrivateKey(PrivateKeyInfo keyInfo)
            throws IOException {
        // nodeChain is assigned first because getEncoded needs both it and keySet.
        nodeChain = keyInfo.getNodeChain();
        keySet = (KeySet2) KeyInfoParser.parse(keyInfo);
        // keySet must be assigned before this line, because the algorithm name is taken from it
        // through BaseKeyHolder.dispatch and then passed through StringDecoder21.toUpperAscii.
        algorithmName = StringDecoder21
                .toUpperAscii(((Algorithm) BaseKeyHolder.dispatch(new Object[]{keySet}, 484251600, -484251600,
                        System.identityHashCode(keySet))).getName());
    }

    public WrappedSecretKey(PrivateKeyInfo keyInfo)
            throws IOException {
        // Any IOException from parsing propagates out of the constructor, so no half-loaded
        // instance reaches the caller.
        loadFromPrivateKey(keyInfo);
    }

    /**
     * dataKey is the byte table that decodeMethodName reads from. It stays null until init
     * replaces it.
     */
    private static byte[] dataKey = null;
    private static int keySeed;
    /**
     * These counters are kept modulo 128 and changed on each decode. Only the parity of each step
     * decides which branch runs.
     */
    private static int counterA;
    private static int counterB;
    private static int stateA;
    private static int stateB;
    /**
     * flagA and flagB choose among the three decode loops. No shown code reassigns them after the
     * static block.
     */
    private static boolean flagA;
    private static boolean flagB;
    /**
     * seedValue is passed to a reflected method, and that call returns the seedShift subtracted
     * from every output character.
     */
    private static int seedValue;
    /**
     * charTable is remapped character by character at the start of each decodeString call before
     * it is indexed.
     */
    private static char[] charTable;

    static {
        keySeed = 0;
        // keySeed is first cleared, then init sets it to 194 and fills dataKey. So 194 & 0xf gives
        // 2 as the base for the cursor-method lookups.
        init();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        flagA = true;
        flagB = true;
        seedValue = 1517327340;
        charTable = new char[]{};
    }

    // Decodes an obfuscated string through the character table; the cursor is advanced by a reflected helper.
    private static void decodeString(String input, String encodedBytes, int[] encodedInts, int shift, Object[] result) {
        try {
            byte[] data = null;
            int step = counterA + 53;
            counterB = step % 128;
            // When encodedBytes is given, it is turned into the byte array that the last loop
            // reads.
            if (encodedBytes != null) {
                data = encodedBytes.getBytes("");
                step = counterA + 81;
                counterB = step % 128;
            }
            char[] chars = null;
            // input is copied to chars on both branches, and the parity of step chooses which
            // branch runs.
            if (input != null) {
                step = counterB + 27;
                counterA = step % 128;
                if (step % 2 != 0) {
                    chars = input.toCharArray();
                    int unreachable = 33 / 0;
                } else {
                    chars = input.toCharArray();
                }
            }
            // args is passed as both arguments to the reflected cursor method. The first and third
            // loops rely on that call to move args.index and never increment it themselves.
            DecodeCursor args = new DecodeCursor();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // Each table character is passed to a reflected static method, which is resolved
                // once and stored in methodCache under a fixed integer key. Later calls reuse it.
                // Any throwable leaves the labelled block with failure set.
                if (table != null) {
                    int length = table.length;
                    char[] newMap = new char[length];
                    for (int x = 0; x < length; x++) {
                        char c = table[x];
                        char mappedChar;
                        try {
                            Object[] callArgs = {(int) c};
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(437526885);
                            if (method == null) {
                                Class resolved = (Class) ClassResolver.resolve(51
                                        - View.combineMeasuredStates(0, 0),
                                        (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 15254),
                                        Color.argb(0, 0, 0, 0) + 424);
                                byte first = (byte) 3;
                                byte second = (byte) (first - 4);
                                Object[] name = new Object[1];
                                decodeMethodName(first, second, (byte) (second + 1), name);
                                method = resolved.getMethod((String) name[0], int.class);
                                methodCache.put(437526885, method);
                            }
                            mappedChar = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        newMap[x] = mappedChar;
                    }
                    table = newMap;
                }
                // seedShift comes from another reflected static method applied to seedValue,
                // looked up and cached in the same way.
                int seed = seedValue;
                int seedShift;
                try {
                    Object[] callArgs = {seed};
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-1505531103);
                    if (method == null) {
                        Class resolved = (Class) ClassResolver.resolve(42
                                - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                TextUtils.indexOf("", "") + 1152);
                        byte first = (byte) 0;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeMethodName(first, second, (byte) (second + 1), name);
                        method = resolved.getMethod((String) name[0], int.class);
                        methodCache.put(-1505531103, method);
                    }
                    seedShift = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }
                // Because both flags keep their static-block value of true, decoding skips this
                // block and goes to the byte-array loop after it.
                if (!flagB) {
                    if (flagA) {
                        char[] tmp = new char[args.length = chars.length];
                        args.index = 0;
                        while (true) {
                            int index = args.index;
                            int length = args.length;
                            if (index >= length) {
                                result[0] = new String(tmp);
                                return;
                            }
                            length--;
                            // Characters are read back to front. With length 5 and index 0, length
                            // becomes 4 and chars[4] is read. shift is subtracted to index the
                            // table, and seedShift is then subtracted from the table entry.
                            tmp[index] = (char) (table[chars[length - index] - shift] - seedShift);
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = args;
                                callArgs[0] = args;
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(1644889849);
                                if (method == null) {
                                    Class resolved = (Class) ClassResolver.resolve(KeyEvent.keyCodeFromString("")
                                            + 33, (char) (ExpandableListView.getPackedPositionGroup(0L) + 60900),
                                            Color.argb(0, 0, 0, 0) + 1228);
                                    byte first = (byte) (keySeed & 0xf);
                                    byte second = (byte) (first - 3);
                                    Object[] name = new Object[1];
                                    decodeMethodName(first, second, (byte) (second + 1), name);
                                    method = resolved.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1644889849, method);
                                }
                                ((Method) method).invoke(null, callArgs);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                        }
                    }
                    // This loop works on encodedInts and moves args.index itself, so it makes no
                    // reflective call.
                    char[] tmp = new char[args.length = encodedInts.length];
                    args.index = 0;
                    step = counterA + 29;
                    counterB = step % 128;
                    while (true) {
                        int index = args.index;
                        int length = args.length;
                        if (index >= length) {
                            break;
                        }
                        length--;
                        tmp[index] = (char) (table[encodedInts[length - index] - shift] - seedShift);
                        index++;
                        args.index = index;
                    }
                    result[0] = new String(tmp);
                    return;
                }
                step = counterB + 87;
                counterA = step % 128;
                // The byte-array loop builds one output character per input byte, again from the
                // last byte to the first.
                char[] tmp = new char[args.length = data.length];
                args.index = 0;
                while (true) {
                    int index = args.index;
                    int length = args.length;
                    if (index >= length) {
                        result[0] = new String(tmp);
                        return;
                    }
                    // The parity of counterA + 9 chooses the branch for each character, and
                    // counterB keeps the remainder.
                    int branch = counterA + 9;
                    counterB = branch % 128;
                    if (branch % 2 != 0) {
                        length--;
                        // Here shift is added, not subtracted, so signed bytes map into the table.
                        // With shift 127 and a byte of -100, the index is 27.
                        tmp[index] = (char) (table[data[length - index] + shift] - seedShift);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = args;
                            callArgs[0] = args;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                Class resolved = (Class) ClassResolver.resolve(TextUtils.lastIndexOf("", '0',
                                        0) + 34,
                                        (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60900),
                                        1228 - ExpandableListView.getPackedPositionType(0L));
                                byte first = (byte) (keySeed & 0xf);
                                byte second = (byte) (first - 3);
                                Object[] name = new Object[1];
                                decodeMethodName(first, second, (byte) (second + 1), name);
                                method = resolved.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            failure = t;
                            // break leaves only the while loop. Control then falls out of the
                            // labelled block to the rethrow with failure set.
                            break;
                        }
                    } else {
                        tmp[index] = (char) (table[data[length
                                / 0 >>> index] - shift] << seedShift);
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = args;
                            callArgs[0] = args;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(1644889849);
                            if (method == null) {
                                int threadShift = 33 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                                float complexValue = TypedValue.complexToFloat(0);
                                long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                                Class resolved = (Class) ClassResolver.resolve(threadShift,
                                        (char) (60900 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1)),
                                        1229 - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1));
                                byte first = (byte) (keySeed & 0xf);
                                byte second = (byte) (first - 3);
                                Object[] name = new Object[1];
                                decodeMethodName(first, second, (byte) (second + 1), name);
                                method = resolved.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(1644889849, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    }
                }
            }
            // A reflective call wraps the target's exception, so its cause is rethrown when there
            // is one, and the failure itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables leave this method without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public static Object formatOf(Object[] args, int checkA, int checkB, int salt) {
        // Only args[0] is read, and the remaining parameters don't affect the result.
        WrappedSecretKey owner = (WrappedSecretKey) args[0];
        // stateA is 0 from the static block and is never reassigned, so step is 23, which is odd.
        // The first branch always runs, with shift = Color.alpha(0) + 127 = 127.
        int step = stateA + 23;
        stateB = step % 128;
        Object decoded;
        if (step % 2 != 0) {
            int shift = Color.alpha(0) + 127;
            Object[] result = new Object[1];
            // Null input and null encodedInts send decodeString down its byte-array path, using
            // only encodedBytes and shift.
            decodeString(null, "", null, shift, result);
            decoded = result[0];
        } else {
            int shift = 87 / Color.alpha(1);
            Object[] result = new Object[1];
            decodeString(null, "", null, shift, result);
            decoded = result[0];
        }
        return ((String) decoded).intern();
    }

    // Rebuilds a reflective method name from the running sums over dataKey.
    private static void decodeMethodName(short base, short start, short count, Object[] result) {
        // value is the running code of the next output byte. Each byte after the first adds the
        // dataKey entry at the advancing position, starting from start + 4.
        int value = 106 - base;
        int position = start + 4;
        byte[] table = dataKey;
        // The output length is 1 - count * 4, so a count of -1 gives 5 bytes, and last is the
        // index of the final byte.
        int size = 1 - count * 4;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 0;
        if (table == null) {
            value += last;
        }
        while (true) {
            out[index] = (byte) value;
            position++;
            if (index == last) {
                // The hibyte constructor sets each char's high byte to 0 and takes the low byte
                // from out.
                result[0] = new String(out, 0);
                return;
            }
            value += table[position];
            index++;
        }
    }

    static void init() {
        // dataKey and keySeed are set together here, and the static block calls this before any
        // decode can run.
        dataKey = new byte[]{};
        keySeed = 194;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so the throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
