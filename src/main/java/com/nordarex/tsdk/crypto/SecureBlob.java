/*
 * Holds a record made of an int mode, a PackedBlock, a HashDispatcher and an array of byte rows,
 * and converts it to and from bytes. fromInput takes several kinds of source and funnels each into
 * a DataInputStream. From that stream it reads the mode, the block, a raw count used to build the
 * dispatcher, and rows whose lengths come from dispatcher calls. toBytes passes the same fields
 * through a chain of ByteSink3 dispatch calls, and equals and hashCode cover all four fields,
 * comparing row contents deeply. Static helpers rebuild strings from static tables, resolving the
 * mixing methods through ReflectCache and caching them under fixed integer keys.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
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
 * Instances come only from fromInput, because the constructor is private, and the four instance
 * fields are final once set.
 */
final class SecureBlob implements ByteSource5 {
    /**
     * Set by initTables to an empty array. decodeBytes reads its deltas from this array, and the
     * reflective lookups in decodeString read index 2 of it.
     */
    private static byte[] initialBytes = null;
    private static int initialInt = 0;
    /**
     * These four static counters are each written as the other counter of their pair plus a
     * constant, modulo 128. They start non-negative, so they stay between 0 and 127.
     */
    private static int decodeMix;
    private static int decodeTick;
    private static int flowState;
    private static int flowTick;
    /**
     * Source characters for decodeString; the static block sets this to an empty array.
     */
    private static char[] charTable;
    /**
     * First int of the serialized form, read before the block in fromInput and passed first in
     * toBytes.
     */
    private final int blendMode;
    private final PackedBlock block;
    private final HashDispatcher dispatcher;
    /**
     * One array per row, each sized by a separate dispatcher call while fromInput reads it.
     */
    private final byte[][] rows;

    static {
        // Runs after the field initializers on the declarations, so the values it sets replace the
        // null and 0 given there.
        initTables();
        decodeMix = 0;
        decodeTick = 1;
        flowState = 0;
        flowTick = 1;
        charTable = new char[]{};
    }

    /**
     * Rebuilds a string from the character table: params holds offset, length, shift and rotation,
     * the mask selects which of two reflected mixing methods handles each character.
     */
    private static void decodeString(boolean reverse, int[] params, String mask, Object[] out) {
        try {
            // A null mask stays null and skips the mixing pass below. ISO-8859-1 maps each char to
            // one byte, so the mask needs at least length characters, one per output position.
            byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("ISO-8859-1") : mask);
            CharCursor cursor = new CharCursor();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = SecureBlob.charTable;
            Throwable failure;
            // Each reflective failure stores its throwable and breaks out of this labeled block.
            // The code after the block then throws the underlying cause when there is one, so
            // callers see the real exception rather than the reflection wrapper.
            decode: {
                // A non-null table has every entry passed through a one-argument reflected method
                // before any slicing, so the offsets in params index the converted table.
                if ((table != null ? 5 : 80) == 5) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        char entry = table[index];
                        char decoded;
                        try {
                            Object[] args = {(int) entry};
                            Map cache = ReflectCache.methods;
                            // The Method is resolved only on a cache miss and then stored under
                            // this key. Later calls skip the class loading and the name building
                            // done through decodeBytes.
                            Object method = cache.get(436394827);
                            if (method == null) {
                                Class target = (Class) ReflectCache.loadClass(TextUtils.lastIndexOf("", '0',
                                        0) + 52,
                                        (char) (15254 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                                        View.MeasureSpec.getSize(0) + 424);
                                byte first = (byte) (initialBytes[2] + 1);
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeBytes(first, second, (byte) second, name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedTable[index] = decoded;
                    }
                    table = decodedTable;
                }
                char[] chars = new char[length];
                // offset plus length must lie inside the table; otherwise arraycopy throws, and
                // the catch at the end rethrows it.
                System.arraycopy(table, offset, chars, 0, length);
                if (maskBytes != null) {
                    char[] mixed = new char[length];
                    cursor.index = 0;
                    char previous = '\0';
                    while (true) {
                        int position = cursor.index;
                        if ((position < length ? 76 : 86) != 76) {
                            chars = mixed;
                            break;
                        }
                        // A mask byte of 1 selects one reflected two-argument method, and any
                        // other byte selects the other. Both methods receive the current char and
                        // the previous output char, which is '\0' for the first position, so each
                        // output depends on the one decoded before it.
                        if (maskBytes[position] == 1) {
                            char current = chars[position];
                            char decoded;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectCache.methods;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    long uptime = SystemClock.uptimeMillis();
                                    int classIndex = 35 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
                                    char classKey = (char) Color.argb(0, 0, 0, 0);
                                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class target = (Class) ReflectCache.loadClass(classIndex, classKey,
                                            1193
                                            - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                                    byte base = initialBytes[2];
                                    byte negated = (byte) -base;
                                    Object[] name = new Object[1];
                                    decodeBytes((byte) (base + 1), negated, (byte) (negated - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = target.getMethod(methodName, parameterTypes);
                                    cache.put(927710185, method);
                                }
                                decoded = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixed[position] = decoded;
                        } else {
                            char current = chars[position];
                            char decoded;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectCache.methods;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class target = (Class) ReflectCache.loadClass(68
                                            - TextUtils.indexOf("", '0', 0, 0),
                                            (char) (32225 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                            934 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    byte base = initialBytes[2];
                                    byte next = (byte) (base + 1);
                                    Object[] name = new Object[1];
                                    decodeBytes(next, (byte) (next | 0x13), (byte) (base + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = target.getMethod(methodName, parameterTypes);
                                    cache.put(2014389375, method);
                                }
                                decoded = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixed[position] = decoded;
                            int step = decodeTick + 113;
                            decodeMix = step % 128;
                            int parity = step % 2;
                        }
                        // Takes the char just written, which feeds the next position's mixing
                        // call.
                        previous = mixed[cursor.index];
                        // advances the cursor through a reflected call
                        try {
                            // The same cursor is passed as both arguments. The loop ends only when
                            // the invoked method has moved cursor.index up to length.
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map cache = ReflectCache.methods;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                method = ((Class) ReflectCache.loadClass((android.os.Process.getThreadPriority(0)
                                        + 20 >> 6) + 51, (char) KeyEvent.normalizeMetaState(0),
                                        41 - TextUtils.indexOf("", "", 0))).getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }
                // Rotates left by rotation places. For example, "abcde" with rotation 2 gives
                // split 3: the copy's "ab" lands at positions 3 to 4 and "cde" at 0 to 2, so the
                // result is "cdeab". rotation must not exceed length.
                if ((rotation > 0 ? 0 : 1) != 1) {
                    int step = decodeMix + 65;
                    decodeTick = step % 128;
                    int parity = step % 2;
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Reverses the whole array, so "cdeab" becomes "baedc". Reversal happens after
                // rotation, and the two steps do not commute.
                if (reverse) {
                    char[] reversed = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int position = cursor.index;
                        if ((position < length ? 1 : 0) != 1) {
                            chars = reversed;
                            break;
                        }
                        reversed[position] = chars[length - position - 1];
                        position++;
                        cursor.index = position;
                        int step = decodeMix + 121;
                        decodeTick = step % 128;
                        int parity = step % 2;
                    }
                }
                // Subtracts params[2], the same value as shift, from every char, so a shift of 3
                // turns 'd' into 'a'. This is the last transform, after slicing, mixing, rotation
                // and reversal.
                if (shift > 0) {
                    int step = decodeMix + 115;
                    decodeTick = step % 128;
                    int parity = step % 2;
                    int position = 0;
                    while (true) {
                        cursor.index = position;
                        position = cursor.index;
                        if (position >= length) {
                            break;
                        }
                        chars[position] -= params[2];
                        position++;
                    }
                }
                // The caller gets the string only through out[0]; the method itself returns
                // nothing.
                String result = new String(chars);
                int step = decodeMix + 11;
                decodeTick = step % 128;
                if ((step % 2 == 0 ? 50 : 85) != 50) {
                    out[0] = result;
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Unwraps the cause set by Method.invoke, so the exception thrown inside the invoked
            // method surfaces.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave this method without a throws clause and
            // without being wrapped.
            throw rethrow(undeclared);
        }
    }

    @Override
    public final byte[] toBytes() throws IOException {
        int step = flowState + 11;
        flowTick = step % 128;
        byte[] bytes;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            // Each dispatch receives the sink returned by the previous one and returns the next.
            // The fields go in the order mode, block bytes, count, rows, the same order in which
            // fromInput reads them, and the last dispatch yields the byte array.
            ByteSink3 start = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                    (int) System.currentTimeMillis());
            int blendMode = this.blendMode;
            ByteSink3 withMode = (ByteSink3) ByteSink3.dispatch(new Object[]{start,
                    Integer.valueOf(blendMode)}, -2000105770, 2000105777,
                    blendMode);
            ByteSink3 withBlock = (ByteSink3) ByteSink3.dispatch(new Object[]{withMode, block.toBytes()}, -1742248498,
                    1742248507, System.identityHashCode(withMode));
            HashDispatcher dispatcher = this.dispatcher;
            // The count is asked of the dispatcher rather than taken from rows.length, so it
            // reflects whatever the dispatcher holds.
            int count = ((Integer) HashDispatcher.dispatch(new Object[]{dispatcher},
                    1420970233, -1420970230, System.identityHashCode(dispatcher))).intValue();
            ByteSink3 withCount = (ByteSink3) ByteSink3.dispatch(new Object[]{withBlock, Integer.valueOf(count)}, -2000105770,
                    2000105777, count);
            ByteSink3 withRows = (ByteSink3) ByteSink3.dispatch(new Object[]{withCount, rows}, 1581830519, -1581830517,
                    System.identityHashCode(withCount));
            bytes = (byte[]) ByteSink3.dispatch(new Object[]{withRows}, 567195956, -567195955,
                    System.identityHashCode(withRows));
        } else {
            ByteSink3 start = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693,
                    (int) System.currentTimeMillis());
            int blendMode = this.blendMode;
            ByteSink3 withMode = (ByteSink3) ByteSink3.dispatch(new Object[]{start,
                    Integer.valueOf(blendMode)}, -2000105770, 2000105777,
                    blendMode);
            ByteSink3 withBlock = (ByteSink3) ByteSink3.dispatch(new Object[]{withMode, block.toBytes()}, -1742248498,
                    1742248507, System.identityHashCode(withMode));
            HashDispatcher dispatcher = this.dispatcher;
            int count = ((Integer) HashDispatcher.dispatch(new Object[]{dispatcher},
                    1420970233, -1420970230, System.identityHashCode(dispatcher))).intValue();
            ByteSink3 withCount = (ByteSink3) ByteSink3.dispatch(new Object[]{withBlock, Integer.valueOf(count)}, -2000105770,
                    2000105777, count);
            ByteSink3 withRows = (ByteSink3) ByteSink3.dispatch(new Object[]{withCount, rows}, 1581830519, -1581830517,
                    System.identityHashCode(withCount));
            bytes = (byte[]) ByteSink3.dispatch(new Object[]{withRows}, 567195956, -567195955,
                    System.identityHashCode(withRows));
            try {
                int trap = 55 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bytes;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 combination, with a null block or null dispatcher adding
        // 0. For example, blendMode 2 with a null block, null dispatcher and null rows gives
        // ((2*31)*31)*31 = 59582. Rows are hashed deeply, so equal row contents give equal hashes,
        // as equals needs.
        int result = blendMode * 31;
        PackedBlock block = this.block;
        int dispatcherHash = 0;
        // The ternary chooses 0 for a null block and block.hashCode() otherwise.
        int combined = (result + ((block != null ? 43 : 15) != 43 ? 0 : block.hashCode())) * 31;
        HashDispatcher dispatcher = this.dispatcher;
        if ((dispatcher != null ? 1 : 0) != 0) {
            int step = flowTick + 61;
            flowState = step % 128;
            int parity = step % 2;
            // Calls the dispatcher's own hashCode only when it is non-null; the counter updates
            // around it do not change the result.
            dispatcherHash = dispatcher.hashCode();
            int next = flowState + 23;
            flowTick = next % 128;
            int nextParity = next % 2;
        }
        return (combined + dispatcherHash) * 31 + Arrays.deepHashCode(rows);
    }

    @Override
    public final boolean equals(Object o) {
        int tick = flowTick;
        int step = tick + 95;
        flowState = step % 128;
        int parity = step % 2;
        int nullFlag = 1;
        // Returns true at once for the same reference, before any field is compared.
        if ((this == o ? 0 : 1) != 1) {
            return true;
        }
        if ((o != null ? 14 : 46) != 46) {
            tick += 115;
            flowState = tick % 128;
            int tickParity = tick % 2;
            Class type = o.getClass();
            // Requires the exact class. Since the class is final, this check matches exactly what
            // an instanceof test would.
            if (SecureBlob.class == type) {
                SecureBlob other = (SecureBlob) o;
                if ((blendMode != other.blendMode ? 29 : 22) != 29) {
                    PackedBlock block = this.block;
                    // Null-aware comparison: two null blocks count as equal, and a null block
                    // never equals a non-null one.
                    if (block != null ? !block.equals(other.block) : other.block != null) {
                        return false;
                    }
                    HashDispatcher dispatcher = this.dispatcher;
                    // nullFlag is always 1, so a null dispatcher matches only a null dispatcher.
                    // Otherwise the dispatcher's own equals decides.
                    if ((dispatcher != null ? 0 : nullFlag) != 0 ? other.dispatcher != null
                            : !dispatcher.equals(other.dispatcher)) {
                        return false;
                    }
                    // deepEquals compares the row bytes element by element rather than the array
                    // references.
                    return Arrays.deepEquals(rows, other.rows);
                }
                int next = flowTick + 33;
                flowState = next % 128;
                int nextParity = next % 2;
            }
        }
        return false;
    }

    /** Accepts a SecureBlob, a DataInputStream, a byte array or an InputStream. */
    public static SecureBlob fromInput(Object source) throws IOException {
        // The loop narrows the source step by step. An InputStream becomes a byte array and the
        // loop continues; a byte array is wrapped and re-entered as a DataInputStream; a
        // SecureBlob is returned unchanged. DataInputStream is tested before InputStream, so it is
        // read in place instead of being copied into a byte array.
        while ((source instanceof SecureBlob ? 1 : 0) != 1) {
            if (source instanceof DataInputStream) {
                DataInputStream stream = (DataInputStream) source;
                int mode = stream.readInt();
                // PackedBlock.parse reads from the same stream, so it must consume exactly its own
                // bytes between the mode and the raw count.
                PackedBlock block = PackedBlock.parse(source);
                int rawCount = stream.readInt();
                // The dispatcher is built from the raw count read from the stream. The row count
                // used next comes back from the dispatcher, not from that raw value directly.
                HashDispatcher dispatcher = (HashDispatcher) HashDispatcher.dispatch(new Object[]{Integer.valueOf(rawCount)},
                        1825045501, -1825045496, rawCount);
                int count = ((Integer) HashDispatcher.dispatch(new Object[]{dispatcher}, 516233828,
                        -516233828, System.identityHashCode(dispatcher))).intValue();
                // A negative count from the dispatcher makes this allocation throw
                // NegativeArraySizeException.
                byte[][] rows = new byte[count][];
                int index = 0;
                while (index < count) {
                    int step = flowState + 55;
                    flowTick = step % 128;
                    if (step % 2 == 0) {
                        stream.readFully(rows[index] = new byte[((Integer) HashDispatcher.dispatch(new Object[]{dispatcher},
                                -507141717, 507141719, System.identityHashCode(dispatcher))).intValue()]);
                        index += 45;
                        continue;
                    }
                    // Each row's length is requested from the dispatcher before the read.
                    // readFully throws EOFException if the stream ends before the row is filled.
                    stream.readFully(rows[index] = new byte[((Integer) HashDispatcher.dispatch(new Object[]{dispatcher},
                            -507141717, 507141719, System.identityHashCode(dispatcher))).intValue()]);
                    index++;
                }
                return new SecureBlob(mode, block, dispatcher, rows);
            }
            if (source instanceof byte[]) {
                // stream stays null until the wrapper is built, so the catch closes it only if it
                // exists. It is closed on both the failing and the successful path.
                InputStream stream = null;
                SecureBlob blob;
                try {
                    byte[] bytes = (byte[]) source;
                    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
                    stream = new DataInputStream(input);
                    blob = fromInput(stream);
                } catch (Throwable e) {
                    if (stream != null) {
                        stream.close();
                    }
                    throw e;
                }
                stream.close();
                return blob;
            }
            if ((source instanceof InputStream ? 60 : 8) != 8) {
                int step = flowTick + 27;
                flowState = step % 128;
                int parity = step % 2;
                // Converts the whole InputStream to a byte array through StreamUtils, then loops
                // back so the byte-array branch parses it.
                source = (byte[]) StreamUtils.dispatch(new Object[]{(InputStream) source}, 1259270158, -1259270155,
                        (int) System.currentTimeMillis());
                continue;
            }
            // Any other kind of source ends here with an IllegalArgumentException. Its message is
            // the decoded prefix followed by the source's string form.
            StringBuilder builder = new StringBuilder();
            int[] params = {};
            Object[] message = new Object[1];
            decodeString(false, params, "", message);
            String text = builder.append(((String) message[0]).intern()).append(source).toString();
            throw new IllegalArgumentException(text);
        }
        int step = flowState + 97;
        flowTick = step % 128;
        int parity = step % 2;
        return (SecureBlob) source;
    }

    private SecureBlob(int blendMode, PackedBlock block, HashDispatcher dispatcher, byte[][] rows) {
        this.blendMode = blendMode;
        this.block = block;
        this.dispatcher = dispatcher;
        this.rows = rows;
    }

    /** Builds a string by summing deltas taken from initialBytes. */
    private static void decodeBytes(short start, int seed, int size, Object[] out) {
        // Produces 1 - size*3 bytes, so size must be 0 or negative; a size of -1 gives 4 bytes.
        // The first byte is seed*3 + 65, and each later byte adds the next delta from
        // initialBytes, starting at index start*3 + 4. For example, seed 0 with deltas 1 and 2
        // begins 65, 66, 68.
        int position = start * 3 + 4;
        byte[] source = initialBytes;
        int value = seed * 3 + 65;
        int length = 1 - size * 3;
        byte[] decoded = new byte[length];
        int index = -1;
        int last = length - 1;
        if (source == null) {
            value += position++;
        }
        while (true) {
            index++;
            decoded[index] = (byte) value;
            if (index == last) {
                // The deprecated hibyte constructor with 0 turns each byte into a char between 0
                // and 255.
                out[0] = new String(decoded, 0);
                return;
            }
            byte delta = source[position];
            position++;
            value += delta;
        }
    }

    static void initTables() {
        initialBytes = new byte[]{};
        initialInt = 21;
    }

    /**
     * The unchecked cast is erased, so the original throwable is thrown as is. The
     * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
