/*
 * Reads and writes a record made of a BlobParams value, a key byte array and a value byte array.
 * parse accepts an existing instance, a DataInputStream, a byte array or any other InputStream,
 * turning each into a DataInputStream read in a fixed order: an int header that yields the params,
 * then key bytes, then value bytes whose counts come from queries on those params. toBytes writes
 * the header, key and value in that same order through a chain of ByteSink3 writers. equals and
 * hashCode compare the params and both arrays by content. Static counters, kept below 128, are
 * shared by every method and updated on each call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Instances are built only through parse, and their three fields are set once in the constructor
 * and never reassigned.
 */
final class PackedBlock implements ByteSource5 {

    /**
     * Source of the header int and of the sizes used when reading the arrays; may be null only as
     * far as equals and hashCode allow, since both handle a null value.
     */
    private final BlobParams params;
    private final byte[] keyBlob;
    private final byte[] valueBlob;

    /**
     * Byte table read by decodeName; set by initStatics before the counters below.
     */
    private static byte[] nameTable;
    private static int nameSeed;
    /**
     * These four counters are plain statics written by many methods, each kept in the range 0 to
     * 127 by the modulo steps.
     */
    private static int decodeCounterA;
    private static int decodeCounterB;
    private static int counterA;
    private static int counterB;
    private static long cipherKey;

    static {
        // Runs before the counter assignments, so nameTable and nameSeed are ready as soon as the
        // class is loaded.
        initStatics();
        decodeCounterA = 0;
        decodeCounterB = 1;
        counterA = 0;
        counterB = 1;
        // Used by decodeString twice: XOR-ed with a constant to seed CharCipher.decrypt, and
        // passed unchanged as the third argument of the reflected per-character method.
        cipherKey = 1069306432401658669L;
    }

    /**
     * Stores the arrays as given, without copying, so a caller holding them could still change the
     * block's contents.
     */
    private PackedBlock(BlobParams p, byte[] k, byte[] v) {
        params = p; keyBlob = k; valueBlob = v;
    }

    public static PackedBlock parse(Object src) throws IOException {
        while (true) {
            // 28 marks an existing PackedBlock, 44 every other source.
            int kind = src instanceof PackedBlock ? 28 : 44;
            InputStream stream = null;
            if (kind != 44) {
                int step = counterB + 115;
                counterA = step % 128;
                int parity = step % 2;
                PackedBlock block = (PackedBlock) src;
                if (parity == 0) {
                    return block;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Checked before the general InputStream case because a DataInputStream is also an
            // InputStream and is read here directly rather than being loaded whole first.
            if (src instanceof DataInputStream) {
                DataInputStream in = (DataInputStream) src;
                // readInt takes four big-endian bytes and throws EOFException if fewer remain.
                int header = in.readInt();
                BlobParams p = (BlobParams) BlobParams.query(new Object[]{Integer.valueOf(header)},
                        1897238592, -1897238586, header);
                // The key length is the int returned by one query on p.
                byte[] k = new byte[((Integer) BlobParams.query(new Object[]{p}, 49577647,
                        -49577645, System.identityHashCode(p))).intValue()];
                // readFully blocks until the array is full and throws EOFException if the stream
                // ends first.
                in.readFully(k);
                // The value length is the product of two query results on p; for example results
                // of 4 and 8 make a 32-byte array. A negative product throws
                // NegativeArraySizeException.
                byte[] v = new byte[((Integer) BlobParams.query(new Object[]{p}, -1784481735,
                        1784481738, System.identityHashCode(p))).intValue()
                        * ((Integer) BlobParams.query(new Object[]{p}, 49577647, -49577645,
                        System.identityHashCode(p))).intValue()];
                in.readFully(v);
                return new PackedBlock(p, k, v);
            }
            // Wraps the bytes in a DataInputStream and parses that recursively, so the byte array
            // takes the same read path as a stream.
            if (src instanceof byte[]) {
                PackedBlock pb;
                try {
                    byte[] bytes = (byte[]) src;
                    ByteArrayInputStream raw = new ByteArrayInputStream(bytes);
                    stream = new DataInputStream(raw);
                    pb = parse(stream);
                } catch (Throwable e) {
                    if (stream != null) {
                        stream.close();
                    }
                    throw e;
                }
                stream.close();
                int step = counterB + 25;
                counterA = step % 128;
                if ((step % 2 != 0 ? 21 : 49) == 49) {
                    return pb;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Reads the stream into a byte array and loops, so the next pass takes the byte-array
            // branch.
            if (src instanceof InputStream) {
                src = (byte[]) StreamUtils.dispatch(new Object[]{(InputStream) src}, 1259270158, -1259270155,
                        (int) System.currentTimeMillis());
                continue;
            }
            // Any other source type, null included, ends here: the message is a decoded prefix
            // followed by String.valueOf of the source.
            StringBuilder message = new StringBuilder();
            int packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L);
            Object[] decoded = new Object[1];
            // The decoded text comes back in decoded[0], which is interned before use.
            decodeString("", packedPositionGroup, decoded);
            String text = message.append(((String) decoded[0]).intern()).append(src).toString();
            throw new IllegalArgumentException(text);
        }
    }

    /**
     * Each dispatch returns the writer used by the next one, so the header, key and value are
     * appended in the order parse reads them, and the final call turns the last writer into the
     * returned bytes.
     */
    @Override
    public final byte[] toBytes() throws IOException {
        // Updates the shared counter; its parity picks the branch below.
        int step = counterA + 53;
        counterB = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            ByteSink3 w = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                    (int) System.currentTimeMillis());
            BlobParams p = this.params;
            // The header comes from one query on params, separate from the size queries used by
            // parse.
            int header = ((Integer) BlobParams.query(new Object[]{p},
                    1595915847, -1595915843, System.identityHashCode(p))).intValue();
            ByteSink3 withHeader = (ByteSink3) ByteSink3.dispatch(new Object[]{w, Integer.valueOf(header)},
                    -2000105770, 2000105777, header);
            ByteSink3 withKey = (ByteSink3) ByteSink3.dispatch(new Object[]{withHeader, keyBlob},
                    -1742248498, 1742248507, System.identityHashCode(withHeader));
            ByteSink3 withValue = (ByteSink3) ByteSink3.dispatch(new Object[]{withKey, valueBlob},
                    -1742248498, 1742248507, System.identityHashCode(withKey));
            return (byte[]) ByteSink3.dispatch(new Object[]{withValue}, 567195956, -567195955,
                    System.identityHashCode(withValue));
        }
        ByteSink3 w = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                (int) System.currentTimeMillis());
        BlobParams p = this.params;
        int header = ((Integer) BlobParams.query(new Object[]{p},
                1595915847, -1595915843, System.identityHashCode(p))).intValue();
        ByteSink3 withHeader = (ByteSink3) ByteSink3.dispatch(new Object[]{w, Integer.valueOf(header)},
                -2000105770, 2000105777, header);
        ByteSink3 withKey = (ByteSink3) ByteSink3.dispatch(new Object[]{withHeader, keyBlob},
                -1742248498, 1742248507, System.identityHashCode(withHeader));
        ByteSink3 withValue = (ByteSink3) ByteSink3.dispatch(new Object[]{withKey, valueBlob},
                -1742248498, 1742248507, System.identityHashCode(withKey));
        byte[] bytes = (byte[]) ByteSink3.dispatch(new Object[]{withValue}, 567195956, -567195955,
                System.identityHashCode(withValue));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Combines the parts with the usual multiply-by-31 scheme over params, key and value, which
     * matches equals comparing the same three parts by content.
     */
    @Override
    public final int hashCode() {
        BlobParams p = this.params;
        int one = 1;
        int hashCode;
        if (p != null) {
            int step = counterB + 103;
            counterA = step % 128;
            if ((step % 2 != 0 ? 1 : 0) != 0) {
                p.hashCode();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            hashCode = p.hashCode();
        } else {
            // A null params contributes 0; with empty key and value arrays, each Arrays.hashCode
            // gives 1, so the result is (0 * 31 + 1) * 31 + 1 = 32.
            hashCode = 0;
        }
        int i3 = (hashCode * 31 + Arrays.hashCode(keyBlob)) * 31 + Arrays.hashCode(valueBlob);
        int step = counterA + 67;
        counterB = step % 128;
        if ((step % 2 == 0 ? 0 : one) != 0) {
            return i3;
        }
        try {
            int unused = 63 / 0;
            return i3;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns true for the same instance; otherwise requires the exact PackedBlock class and
     * content-equal params, key and value.
     */
    @Override
    public final boolean equals(Object obj) {
        int current = PackedBlock.counterA;
        int step = current + 123;
        counterB = step % 128;
        int parity = step % 2;
        int one = 1;
        if (parity == 0) {
            try {
                int unused = 94 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (this == obj) {
                return true;
            }
        } else if (this == obj) {
            return true;
        }
        if (obj != null) {
            current += 37;
            counterB = current % 128;
            if (current % 2 == 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Class<?> type = obj.getClass();
            // An exact class match is used instead of instanceof; because the class is final, both
            // tests accept the same objects.
            if (PackedBlock.class == type) {
                PackedBlock that = (PackedBlock) obj;
                BlobParams p = this.params;
                // When params is non-null it is compared with equals; when it is null the other
                // block's params must also be null.
                if ((p == null ? 0 : one) != 0
                        ? !p.equals(that.params)
                        : that.params != null) {
                    return false;
                }
                // Array contents are compared byte by byte, so blocks built from separate but
                // equal arrays are equal.
                if (!Arrays.equals(keyBlob, that.keyBlob)) {
                    int missStep = counterB + 77;
                    PackedBlock.counterA = missStep % 128;
                    int missParity = missStep % 2;
                    return false;
                }
                return Arrays.equals(valueBlob, that.valueBlob);
            }
        }
        return false;
    }

    // Decrypts an obfuscated string into objArr[0]; the cipher steps are resolved reflectively and cached.
    private static void decodeString(String str, int i, Object[] objArr) {
        try {
            int step = decodeCounterB + 55;
            int counter = step % 128;
            decodeCounterA = counter;
            int parity = step % 2;
            Object source;
            // A non-null string is turned into its char array; the branch picks which source feeds
            // the cast below.
            if ((str != null ? 1 : 0) != 1) {
                source = str;
            } else {
                counter += 59;
                decodeCounterB = counter % 128;
                if (counter % 2 == 0) {
                    str.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = str.toCharArray();
            }
            char[] cArr = (char[]) source;
            CharCipher cipher = new CharCipher();
            // Decrypts the whole array first, using a key derived from cipherKey and the caller's
            // int as the start offset.
            char[] cArrDecrypted = CharCipher.decrypt(PackedBlock.cipherKey ^ 0x25344a1df206043bL, cArr, i);
            cipher.index = 4;
            Throwable failure;
            while (true) {
                int i2 = cipher.index;
                if ((i2 < cArrDecrypted.length ? 0 : 1) != 0) {
                    objArr[0] = new String(cArrDecrypted, 4, cArrDecrypted.length - 4);
                    return;
                }
                int loopStep = decodeCounterB + 117;
                decodeCounterA = loopStep % 128;
                int loopParity = loopStep % 2;
                // offset is the position within the output, so position 6 gives offset 2.
                int i3 = cipher.offset = i2 - 4;
                // Each char is XOR-ed with one of the four prefix chars in turn; position 6 mixes
                // with position 2, position 8 with position 0.
                long mixed = cArrDecrypted[i2] ^ cArrDecrypted[i2 % 4];
                long offsetValue = i3;
                long key = PackedBlock.cipherKey;
                Map methods;
                char charValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = offsetValue;
                    args[0] = mixed;
                    // Looked-up methods are cached by int key, so the class load and name decoding
                    // run only on the first miss for each key.
                    methods = ReflectionCache.methods;
                    Object method = methods.get(-45983516);
                    if (method == null) {
                        // The owner class is loaded through ReflectionCache and its method is
                        // found by a decoded name with three long parameters, matching the three
                        // boxed longs in args.
                        Class owner = (Class) ReflectionCache.loadClass(35 - (KeyEvent.getMaxKeyCode() >> 16),
                                (char) ((android.os.Process.myPid() >> 22) + 54922),
                                (ViewConfiguration.getJumpTapTimeout() >> 16) + 2693);
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameOut = new Object[1];
                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[3];
                        Class<Long> longType = long.class;
                        paramTypes[0] = longType;
                        paramTypes[1] = longType;
                        paramTypes[2] = longType;
                        method = owner.getMethod(methodName, paramTypes);
                        methods.put(-45983516, method);
                    }
                    // The method is static, so invoke takes null as the target; the returned
                    // Character replaces the current char.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                cArrDecrypted[i2] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = cipher;
                    args[0] = cipher;
                    // This second cached static method receives the cipher state twice; the loop
                    // reads cipher.index again on the next pass, so progress depends on this call.
                    Object method = methods.get(2129558084);
                    if (method == null) {
                        int classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 51;
                        char classKey = (char) (-16777216 - Color.rgb(0, 0, 0));
                        long uptimeMillis = SystemClock.uptimeMillis();
                        method = ((Class) ReflectionCache.loadClass(classId, classKey,
                                (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 91))
                                .getMethod("", Object.class, Object.class);
                        methods.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                int endStep = decodeCounterB + 83;
                decodeCounterA = endStep % 128;
                int endParity = endStep % 2;
            }
            // Reflective calls wrap the target's exception, so its cause, when present, is thrown
            // in place of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Lets any checked throwable leave this method, which declares none.
            throw rethrow(thrown);
        }
    }

    // Builds a short name from the seed table into out[0].
    private static void decodeName(int seed, int lengthParam, int offsetParam, Object[] out) {
        int value = seed * 3 + 113;
        byte[] table = nameTable;
        int length = 1 - lengthParam * 2;
        int position = 4 - offsetParam * 3;
        byte[] result = new byte[length];
        fill: {
            int delta;
            int written;
            // With no table the first byte is written inside the loop, after subtracting the
            // starting position, instead of before it.
            if (table == null) {
                delta = position;
                written = 0;
            } else {
                int slot = 0;
                written = slot + 1;
                result[slot] = (byte) value;
                if (written == length) {
                    break fill;
                }
                delta = table[position];
            }
            while (true) {
                position++;
                value += -delta;
                int slot = written;
                written = slot + 1;
                result[slot] = (byte) value;
                if (written == length) {
                    break;
                }
                // position was already advanced, so each read takes the next table entry; a length
                // longer than the table allows would throw ArrayIndexOutOfBoundsException.
                delta = table[position];
            }
        }
        // This String constructor uses 0 as the high byte of every char, so each char is the low
        // eight bits of the matching byte.
        out[0] = new String(result, 0);
    }

    /**
     * Called from the static initializer; calling it again only resets the table and seed, not the
     * counters or cipherKey.
     */
    static void initStatics() {
        nameTable = new byte[]{};
        nameSeed = 25;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
