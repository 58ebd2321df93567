/*
 * Holds four values: a hash dispatcher, a parameter object, a 16-byte secondary array, and a
 * primary array whose length the hash dispatcher supplies. It converts that value to and from
 * bytes. parse accepts an existing instance, a DataInputStream, a byte array or another
 * InputStream, and funnels arrays and streams down to the DataInputStream reader. toBytes goes
 * through computeBytes, which passes the two ids and then the secondary and primary arrays to a
 * chain of ByteSink3.dispatch calls, in the same order parse reads them. equals runs through
 * compare, and hashCode mixes the same four fields. The static counters are shared by every
 * instance and change on nearly every call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The four instance fields are final and set only in the constructor. Both arrays pass through
 * ByteArrays.copyOf before they are stored.
 */
public final class EncryptedBlob2 extends BaseBlob {

    /**
     * Read by decodeString as a table of deltas added to a running value. It is assigned by
     * initStrings, which runs first in the static initializer.
     */
    private static byte[] stringBytes;
    private static int stringSeed;
    // Counters that drive the parity checks spread through this class.
    private static int stateLow;
    /**
     * Each update sets one counter of a pair from the other counter plus a constant, mod 128.
     * Because they start at 0 and 1, every value stays in 0..127.
     */
    private static int stateHigh;
    /**
     * pivotA and pivotB form the second pair. They are used by computeBytes, hashCode, toBytes,
     * parse and compare, while stateLow and stateHigh serve decryptString.
     */
    private static int pivotA;
    private static int pivotB;
    /**
     * Passed through the reflected char mapping in decryptString. The result becomes width, the
     * row length used to turn a row and column into a table index.
     */
    private static char xorKey;
    /**
     * Lookup table for decryptString. Each char is mapped through the reflected method into a
     * local copy, so the static array itself is never modified.
     */
    private static char[] charTable;

    /**
     * Yields the algorithm id written by computeBytes and, at parse time, the length of the
     * primary array.
     */
    private final HashDispatcher hashDispatcher;
    private final BlobParams blobParams;
    /**
     * Fixed at 16 bytes when read by parse; the constructor does not check the length.
     */
    private final byte[] secondaryBytes;
    /**
     * Length comes from the hash dispatcher during parse, so the two must agree for a round trip
     * through toBytes and parse.
     */
    private final byte[] primaryBytes;

    // Decodes an obfuscated string into out[0] using a character table resolved through reflection.
    private static void decryptString(byte key, String encoded, int length, Object[] out) {
        // Every failure, checked or not, reaches the outer catch and leaves through sneakyThrow,
        // so callers need no throws clause.
        try {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            // Shared cursor and scratch state: pos walks the input two chars at a time. curA, curB
            // and idxA..idxD are handed to the reflected index methods and read back after each
            // call.
            KeyMappings kmaps = new KeyMappings();
            char[] table = charTable;
            Throwable failure;
            // Any reflection failure stores the throwable in failure and breaks out of this block,
            // skipping the success return and reaching the unwrapping code after it.
            decode: {
                // With a null table the mapping step is skipped and the pair lookups below index
                // the null table directly.
                if (table != null) {
                    int tableLength = table.length;
                    char[] resolved = new char[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        int next = stateHigh + 69;
                        stateLow = next % 128;
                        // Both branches store the same mapped char. They differ only in the
                        // expressions built for the findClass arguments used on a cache miss.
                        if (next % 2 != 0) {
                            char original = table[index];
                            char mapped;
                            try {
                                Object[] args = {(int) original};
                                Map cache = ReflectCache.methodCache;
                                // All three mapping sites share key -2089971396, so whichever runs
                                // first fills ReflectCache.methodCache and the others reuse that
                                // Method.
                                Object method = cache.get(-2089971396);
                                if (method == null) {
                                    Class owner = (Class) ReflectCache.findClass(38
                                            - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 58892),
                                            (ViewConfiguration.getTouchSlop() >> 8) + 2037);
                                    byte first = (byte) 0;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    // With count 0, decodeString computes size 1 and returns after
                                    // writing its first byte, so the method name has one char and
                                    // stringBytes is not read.
                                    decodeString(first, second, (byte) (second + 1), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-2089971396, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            resolved[index] = mapped;
                        } else {
                            char original = table[index];
                            char mapped;
                            try {
                                Object[] args = {(int) original};
                                Map cache = ReflectCache.methodCache;
                                Object method = cache.get(-2089971396);
                                if (method == null) {
                                    Class owner = (Class) ReflectCache.findClass(Drawable.resolveOpacity(0, 0) + 38,
                                            (char) (58892 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                                            Color.red(0) + 2037);
                                    byte first = (byte) 0;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeString(first, second, (byte) (second + 1), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-2089971396, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            resolved[index] = mapped;
                        }
                    }
                    // From here on, table refers to the mapped copy; the pair lookups below index
                    // this copy, not charTable.
                    table = resolved;
                }

                char seed = xorKey;
                char width;
                try {
                    Object[] args = {(int) seed};
                    Map cache = ReflectCache.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        int classIndex = 37 - TextUtils.lastIndexOf("", '0', 0, 0);
                        float minVolume = AudioTrack.getMinVolume();
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class owner = (Class) ReflectCache.findClass(classIndex,
                                (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 58892),
                                (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 2037);
                        byte first = (byte) 0;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeString(first, second, (byte) (second + 1), name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    // width is the mapped form of xorKey. Every row-times-width-plus-column index
                    // below, and the modulo wraps, depend on it being positive.
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }

                // Precondition: input must be non-null and hold at least length chars, because
                // both the odd tail and the pair loop index it directly.
                char[] result = new char[length];
                int pairedLength;
                // An odd length splits off the last char, which is decoded alone by subtracting
                // key. For example, length 13 gives pairedLength 12 and result[12] = input[12] -
                // key.
                if (length % 2 != 0) {
                    int next = stateHigh + 105;
                    stateLow = next % 128;
                    int parity = next % 2;
                    pairedLength = length - 1;
                    result[pairedLength] = (char) (input[pairedLength] - key);
                } else {
                    pairedLength = length;
                }

                // The pair loop runs only when at least one full pair exists, so length 0 or 1
                // skips it.
                if (pairedLength > 1) {
                    int next = stateHigh + 117;
                    stateLow = next % 128;
                    int parity = next % 2;
                    kmaps.pos = 0;
                    while (kmaps.pos < pairedLength) {
                        int position = kmaps.pos;
                        int step = stateLow + 125;
                        stateHigh = step % 128;
                        if (step % 2 != 0) {
                            kmaps.curA = input[position];
                            kmaps.curB = input[position + 1];
                        } else {
                            kmaps.curA = input[position];
                            kmaps.curB = input[position * 0];
                        }
                        // A pair of equal chars bypasses the table and is shifted by key, just
                        // like the odd tail.
                        if (kmaps.curA == kmaps.curB) {
                            result[position] = (char) (kmaps.curA - key);
                            result[position + 1] = (char) (kmaps.curB - key);
                        } else {
                            Map cache;
                            int firstIndex;
                            try {
                                // The argument list repeats kmaps and width in the order of the
                                // Class array built below. The code after the call reads
                                // kmaps.idxA..idxD, so whatever the method stores there drives the
                                // branches.
                                Object[] args = {kmaps, kmaps, (int) width, kmaps, kmaps, (int) width, kmaps, kmaps,
                                        (int) width, kmaps, kmaps, (int) width, kmaps};
                                cache = ReflectCache.methodCache;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    Class owner = (Class) ReflectCache.findClass(48 - KeyEvent.getDeadChar(0, 0),
                                            (char) TextUtils.getTrimmedLength(""),
                                            TextUtils.getCapsMode("", 0, 0) + 2728);
                                    byte first = (byte) 1;
                                    byte second = (byte) -first;
                                    Object[] name = new Object[1];
                                    // Here first is 1 and count is 0, so decodeString again yields
                                    // a single-char name. Its start value is 114 instead of 116.
                                    decodeString(first, second, (byte) (second + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = {Object.class, Object.class, int.class, Object.class, Object.class,
                                            int.class, Object.class, Object.class, int.class, Object.class,
                                            Object.class, int.class, Object.class};
                                    method = owner.getMethod(methodName, types);
                                    cache.put(-2029485309, method);
                                }
                                // The returned index is compared with kmaps.idxA to pick one of
                                // three placement rules.
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }

                            int columnA = kmaps.idxA;
                            // Matching index: the first output char comes from a second reflected
                            // lookup and the second from row idxB, column idxA. With width 5, idxB
                            // 2 and idxA 3, that index is 2*5+3 = 13.
                            if (firstIndex == columnA) {
                                int secondIndex;
                                try {
                                    Object[] args = {kmaps, kmaps, (int) width, (int) width, kmaps, kmaps,
                                            (int) width, (int) width, kmaps, (int) width, kmaps};
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        long threadTime = SystemClock.currentThreadTimeMillis();
                                        Class owner = (Class) ReflectCache.findClass(54
                                                - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                                (char) View.combineMeasuredStates(0, 0),
                                                1053 - TextUtils.indexOf("", "", 0));
                                        byte first = (byte) 2;
                                        byte second = (byte) (first - 3);
                                        Object[] name = new Object[1];
                                        // first is 2, so the start value is 112; count 0 still
                                        // gives a one-char name.
                                        decodeString(first, second, (byte) (second + 1), name);
                                        String methodName = (String) name[0];
                                        Class[] types = {Object.class, Object.class, int.class, int.class,
                                                Object.class, Object.class, int.class, int.class, Object.class,
                                                int.class, Object.class};
                                        method = owner.getMethod(methodName, types);
                                        cache.put(1124461150, method);
                                    }
                                    secondIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                int otherIndex = kmaps.idxB * width + kmaps.idxA;
                                int target = kmaps.pos;
                                result[target] = table[secondIndex];
                                result[target + 1] = table[otherIndex];
                            } else {
                                int rowD = kmaps.idxD;
                                int rowB = kmaps.idxB;
                                // Same row: both columns move one step left with wraparound via (c
                                // + width - 1) % width, and are written back into kmaps. With
                                // width 5, column 0 becomes 4 and column 3 becomes 2.
                                if (rowD == rowB) {
                                    int columnC = kmaps.idxC = (kmaps.idxC + width - 1) % width;
                                    int shiftedA = kmaps.idxA = (columnA + width - 1) % width;
                                    int target = kmaps.pos;
                                    result[target] = table[rowD * width + columnC];
                                    result[target + 1] = table[rowB * width + shiftedA];
                                } else {
                                    // Different rows: the columns are exchanged between the rows.
                                    // With width 5, rows D=1 and B=2, and columns A=3 and C=0, the
                                    // chars come from indexes 8 and 10.
                                    int otherIndex = rowB * width + kmaps.idxC;
                                    int target = kmaps.pos;
                                    result[target] = table[rowD * width + columnA];
                                    result[target + 1] = table[otherIndex];
                                }
                            }
                        }
                        // The cursor advances by exactly two, so it stops at pairedLength and
                        // never touches the odd tail written earlier.
                        kmaps.pos += 2;
                    }
                }

                for (int index = 0; index < length; index++) {
                    int next = stateHigh + 31;
                    stateLow = next % 128;
                    int parity = next % 2;
                    // The XOR applies to every char, including the odd tail and equal pairs. For
                    // example, 0x0041 becomes 0x35db.
                    result[index] ^= 0x359a;
                }
                out[0] = new String(result);
                return;
            }
            // A reflected call wraps its exception as the cause, so the cause is rethrown when
            // present, giving the caller the original exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword here only satisfies the
            // compiler's return check.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Serialises the fields through chained ByteSink3.dispatch calls, each taking the previous
     * sink. The order is a new sink, the algorithm id, the params id, the secondary bytes, the
     * primary bytes, and a final call returning the byte array. This matches the read order in
     * parse.
     */
    private byte[] computeBytes() {
        int next = pivotA + 91;
        pivotB = next % 128;
        if (next % 2 != 0) {
            // Each dispatch call passes a selector and check pair that picks the operation, plus a
            // last int taken from the time, an id, or an identity hash.
            ByteSink3 sink = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                    (int) System.currentTimeMillis());
            HashDispatcher hash = this.hashDispatcher;
            // The hash dispatcher is reduced to an int id. parse turns the id read from the stream
            // back into a HashDispatcher.
            int algorithmId = ((Integer) HashDispatcher.dispatch(new Object[]{hash}, 1420970233, -1420970230,
                    System.identityHashCode(hash))).intValue();
            ByteSink3 withAlgorithm = (ByteSink3) ByteSink3.dispatch(new Object[]{sink, Integer.valueOf(algorithmId)},
                    -2000105770, 2000105777, algorithmId);
            BlobParams params = this.blobParams;
            int paramsId = ((Integer) BlobParams.dispatch(new Object[]{params}, 1595915847, -1595915843,
                    System.identityHashCode(params))).intValue();
            ByteSink3 withParams = (ByteSink3) ByteSink3.dispatch(new Object[]{withAlgorithm,
                    Integer.valueOf(paramsId)}, -2000105770, 2000105777, paramsId);
            // Secondary goes before primary, mirroring parse, which reads the fixed 16 bytes first
            // and then the variable-length primary.
            ByteSink3 withSecondary = (ByteSink3) ByteSink3.dispatch(new Object[]{withParams, secondaryBytes},
                    -1742248498, 1742248507, System.identityHashCode(withParams));
            ByteSink3 withPrimary = (ByteSink3) ByteSink3.dispatch(new Object[]{withSecondary, primaryBytes},
                    -1742248498, 1742248507, System.identityHashCode(withSecondary));
            byte[] bytes = (byte[]) ByteSink3.dispatch(new Object[]{withPrimary}, 567195956, -567195955,
                    System.identityHashCode(withPrimary));
            int after = pivotA + 21;
            pivotB = after % 128;
            int parity = after % 2;
            return bytes;
        }

        // This path builds the same chain of dispatch calls as the branch above.
        ByteSink3 sink = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                (int) System.currentTimeMillis());
        HashDispatcher hash = this.hashDispatcher;
        int algorithmId = ((Integer) HashDispatcher.dispatch(new Object[]{hash}, 1420970233, -1420970230,
                System.identityHashCode(hash))).intValue();
        ByteSink3 withAlgorithm = (ByteSink3) ByteSink3.dispatch(new Object[]{sink, Integer.valueOf(algorithmId)},
                -2000105770, 2000105777, algorithmId);
        BlobParams params = this.blobParams;
        int paramsId = ((Integer) BlobParams.dispatch(new Object[]{params}, 1595915847, -1595915843,
                System.identityHashCode(params))).intValue();
        ByteSink3 withParams = (ByteSink3) ByteSink3.dispatch(new Object[]{withAlgorithm, Integer.valueOf(paramsId)},
                -2000105770, 2000105777, paramsId);
        ByteSink3 withSecondary = (ByteSink3) ByteSink3.dispatch(new Object[]{withParams, secondaryBytes},
                -1742248498, 1742248507, System.identityHashCode(withParams));
        ByteSink3 withPrimary = (ByteSink3) ByteSink3.dispatch(new Object[]{withSecondary, primaryBytes},
                -1742248498, 1742248507, System.identityHashCode(withSecondary));
        byte[] bytes = (byte[]) ByteSink3.dispatch(new Object[]{withPrimary}, 567195956, -567195955,
                System.identityHashCode(withPrimary));
        throw null;
    }

    static {
        // initStrings must run before anything reads stringBytes, so it comes first in the
        // initializer.
        EncryptedBlob2.initStrings();
        EncryptedBlob2.stateLow = 0;
        EncryptedBlob2.stateHigh = 1;
        EncryptedBlob2.pivotA = 0;
        EncryptedBlob2.pivotB = 1;
        EncryptedBlob2.xorKey = '\u59cd';
        // An empty table makes the mapping loop in decryptString a no-op.
        EncryptedBlob2.charTable = new char[]{};
    }

    @Override
    public final int hashCode() {
        int next = pivotB + 19;
        pivotA = next % 128;
        int parity = next % 2;
        // Mixes the same four fields that compare checks, using the factor 31 with silent int
        // overflow. For component hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 = 31810.
        int result = ((this.hashDispatcher.hashCode() * 31 + this.blobParams.hashCode()) * 31
                + ByteArrays.hashOf(this.secondaryBytes)) * 31 + ByteArrays.hashOf(this.primaryBytes);
        int after = pivotB + 9;
        pivotA = after % 128;
        int afterParity = after % 2;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        // Routes through the static compare entry with this and other as args[0] and args[1]; the
        // result depends only on those two.
        return (Boolean) compare(new Object[]{this, other}, 1015671210, -1015671210, System.identityHashCode(this));
    }

    @Override
    public final byte[] toBytes() throws IOException {
        int next = pivotB + 83;
        pivotA = next % 128;
        int parity = next % 2;
        // All the encoding work is in computeBytes; the counter updates around it leave the bytes
        // unchanged.
        byte[] bytes = this.computeBytes();
        int after = pivotB + 121;
        pivotA = after % 128;
        if (after % 2 == 0) {
            return bytes;
        }
        throw null;
    }

    /**
     * Loops so that an InputStream source can be replaced by its bytes and re-dispatched without
     * recursion. A null source matches no instanceof check and ends in the
     * IllegalArgumentException.
     */
    public static EncryptedBlob2 parse(Object source) throws IOException {
        while (true) {
            if (!(source instanceof EncryptedBlob2)) {
                // Checked before the generic InputStream branch, so a DataInputStream is read in
                // place rather than first drained into an array.
                if (source instanceof DataInputStream) {
                    DataInputStream input = (DataInputStream) source;
                    // DataInputStream reads big-endian four-byte ints, matching the order the ids
                    // are passed to the sink in computeBytes.
                    int algorithmId = input.readInt();
                    HashDispatcher hash = (HashDispatcher) HashDispatcher.dispatch(
                            new Object[]{Integer.valueOf(algorithmId)}, 1825045501, -1825045496, algorithmId);
                    int paramsId = input.readInt();
                    BlobParams params = (BlobParams) BlobParams.dispatch(new Object[]{Integer.valueOf(paramsId)},
                            1897238592, -1897238586, paramsId);
                    byte[] secondary = new byte[16];
                    // readFully throws EOFException if the stream ends before 16 bytes, so
                    // truncated input never builds a blob.
                    input.readFully(secondary);
                    // The primary length is looked up from the hash dispatcher just parsed, so a
                    // wrong algorithm id changes how many bytes are consumed.
                    byte[] primary = new byte[((Integer) HashDispatcher.dispatch(new Object[]{hash}, -507141717,
                            507141719, System.identityHashCode(hash))).intValue()];
                    input.readFully(primary);
                    // The constructor takes primary before secondary, the reverse of the stream
                    // order.
                    return new EncryptedBlob2(hash, params, primary, secondary);
                }

                // Wraps the array in a DataInputStream and recurses. The stream is closed on both
                // the failure and the success path.
                if (source instanceof byte[]) {
                    InputStream stream = null;
                    EncryptedBlob2 blob;
                    try {
                        ByteArrayInputStream bytesIn = new ByteArrayInputStream((byte[]) source);
                        stream = new DataInputStream(bytesIn);
                        blob = EncryptedBlob2.parse(stream);
                    } catch (Throwable thrown) {
                        if (stream != null) {
                            stream.close();
                        }
                        throw thrown;
                    }
                    stream.close();
                    return blob;
                }

                // A generic stream is read into a byte array by StreamUtils, and the loop
                // continues so the byte[] branch parses it.
                if (source instanceof InputStream) {
                    int next = pivotA + 5;
                    pivotB = next % 128;
                    InputStream input = (InputStream) source;
                    if (next % 2 != 0) {
                        source = (byte[]) StreamUtils.dispatch(new Object[]{input}, 1259270158, -1259270155,
                                (int) System.currentTimeMillis());
                        int after = pivotB + 35;
                        pivotA = after % 128;
                        int parity = after % 2;
                        continue;
                    }
                    byte[] bytes = (byte[]) StreamUtils.dispatch(new Object[]{input}, 1259270158, -1259270155,
                            (int) System.currentTimeMillis());
                    throw null;
                }

                // Unsupported sources, including null, get an exception whose message is the
                // decoded prefix followed by String.valueOf(source).
                StringBuilder builder = new StringBuilder();
                byte key = (byte) (TextUtils.getCapsMode("", 0, 0) + 1);
                int length = Gravity.getAbsoluteGravity(0, 0) + 13;
                Object[] decoded = new Object[1];
                decryptString(key, "", length, decoded);
                String message = builder.append(((String) decoded[0]).intern()).append(source).toString();
                throw new IllegalArgumentException(message);
            }

            // An existing instance is returned as the same object, not copied.
            int counter = pivotA;
            int next = counter + 33;
            pivotB = next % 128;
            int parity = next % 2;
            EncryptedBlob2 blob = (EncryptedBlob2) source;
            int after = counter + 43;
            pivotB = after % 128;
            if (after % 2 != 0) {
                return blob;
            }
            throw null;
        }
    }

    /**
     * The parameter order is primary then secondary, while the fields are declared secondary
     * first; call sites must follow this signature.
     */
    public EncryptedBlob2(HashDispatcher hashDispatcher, BlobParams blobParams, byte[] primary, byte[] secondary) {
        super(false);
        this.hashDispatcher = hashDispatcher;
        this.blobParams = blobParams;
        this.secondaryBytes = ByteArrays.copyOf(secondary);
        this.primaryBytes = ByteArrays.copyOf(primary);
    }

    public static Object compare(Object[] args, int selector, int check, int hash) {
        // args[0] must be an EncryptedBlob2, or the cast throws ClassCastException.
        EncryptedBlob2 self = (EncryptedBlob2) args[0];
        Object other = args[1];
        int next = pivotB + 113;
        pivotA = next % 128;
        int parity = next % 2;
        Boolean result;
        // Identity short-circuits to TRUE. Null or a different runtime class gives FALSE.
        // Otherwise fields are compared in order and the first mismatch leads to FALSE.
        if (self == other) {
            result = Boolean.TRUE;
        } else {
            if (other != null && self.getClass() == other.getClass()) {
                EncryptedBlob2 that = (EncryptedBlob2) other;
                if (self.hashDispatcher.equals(that.hashDispatcher)) {
                    int step;
                    if (!self.blobParams.equals(that.blobParams)) {
                        step = pivotA + 101;
                        pivotB = step % 128;
                    } else {
                        if (ByteArrays.equalBytes(self.secondaryBytes, that.secondaryBytes)) {
                            // Reached only when the dispatcher, params and secondary bytes all
                            // match, so the primary comparison alone decides the result.
                            return ByteArrays.equalBytes(self.primaryBytes, that.primaryBytes);
                        }
                        step = pivotB + 109;
                        pivotA = step % 128;
                    }
                    int stepParity = step % 2;
                }
            }
            result = Boolean.FALSE;
        }
        return result;
    }

    // Builds a string from the running sum of stringBytes, starting at the given offset.
    private static void decodeString(short seed, int offset, byte count, Object[] out) {
        // index is incremented before each read, so the first byte read is source[offset + 5].
        int index = offset + 4;
        // The starting value is 116 - 2*seed: 116, 114 and 112 for the seeds 0, 1 and 2 used in
        // decryptString.
        int value = 116 - seed * 2;
        // count 0 gives size 1, so the loop writes one byte and returns without reading source.
        int size = count * 4 + 1;
        byte[] source = EncryptedBlob2.stringBytes;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int position = 0;
        if (source == null) {
            // With no table, the start value is raised by size - 1.
            value += last;
        }
        while (true) {
            index++;
            // The running sum is truncated to a byte at each step, so additions wrap modulo 256.
            decoded[position] = (byte) value;
            if (position == last) {
                // The deprecated String(byte[], int) constructor uses 0 as the high byte, so each
                // char is the byte's unsigned value, from 0 to 255.
                out[0] = new String(decoded, 0);
                return;
            }
            position++;
            value = source[index] + value;
        }
    }

    static void initStrings() {
        // Run from the static initializer before the counters are set. It replaces both string
        // fields, so calling it again resets them.
        EncryptedBlob2.stringBytes = new byte[]{};
        EncryptedBlob2.stringSeed = 60;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so no ClassCastException occurs. T is inferred as
        // RuntimeException at the call site, letting checked throwables escape undeclared.
        throw (T) thrown;
    }
}
