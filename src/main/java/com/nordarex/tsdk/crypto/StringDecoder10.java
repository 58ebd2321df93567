/*
 * Implements a digest that produces 64 bytes of output on top of AbstractCipher. The constructors
 * build state through createState, run CryptoUtil.check, and the DigestConfig constructor loads
 * eight 64-bit chaining words via reset. read calls finish, writes the eight words into the
 * caller's array, then resets so the instance can be reused. name() gets its label from decrypt,
 * which maps a substitution table through a reflectively found char function, decodes character
 * pairs by grid lookups, and XORs every char with 0x359a. Reflection lookups are cached in
 * ReflectCache.methods under fixed integer keys, so buildKey and ReflectCache.loadClass run only
 * on a cache miss.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder10 extends AbstractCipher {
    /**
     * Byte source that buildKey reads deltas from; filled by initKeyBytes when the class is
     * initialised.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    /**
     * cursorA to cursorD are counters shared by all instances and threads; each write reduces the
     * value modulo 128, and the parity of the sums picks between branches.
     */
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int cursorC = 0;
    private static int cursorD = 1;
    /**
     * Passed through the same char mapping as the table in decrypt to give columns, the row width
     * of the lookup grid.
     */
    private static char seedChar = '\u59ca';
    /**
     * Each element is mapped through the reflective char function in decrypt; only the local copy
     * is replaced, so this static array keeps its value between calls.
     */
    private static char[] substitutionTable = new char[]{};

    static {
        // Must run before any call to buildKey, which reads keyBytes.
        initKeyBytes();
    }

    /**
     * The three int arguments are ignored and the array goes straight to the private overload;
     * capacity passes its identity hash here, but it has no effect.
     */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        return dispatch(args);
    }

    // Decodes an obfuscated string: pairwise table substitution followed by an XOR mask.
    private static void decrypt(byte offset, String str, int length, Object[] out) {
        // Any Throwable thrown in the body, including causes unwrapped from reflection, reaches
        // the outer catch and is rethrown unchecked through sneakyThrow.
        try {
            char[] chars;
            int counter = cursorA + 69;
            cursorB = counter % 128;
            if (!(counter % 2 != 0)) {
                try {
                    int trap = 45 / 0;
                    chars = str == null ? null : str.toCharArray();
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                // A null str yields null chars, so any positive length later fails with a
                // NullPointerException, which sneakyThrow passes on.
                chars = str == null ? null : str.toCharArray();
            }
            // Carries pos and the current pair's chars into the reflective helpers; rowA, size,
            // shiftA and shiftB are read back from it after those helpers run.
            IndexState indexState = new IndexState();
            char[] table = substitutionTable;
            // Each table char is replaced by the result of a static char(int) method; with an
            // empty table the loop does nothing.
            if (table != null) {
                char[] mapped = new char[table.length];
                for (int i = 0; i < table.length; i++) {
                    char mappedChar;
                    try {
                        Object[] args = {(int) table[i]};
                        Map methodCache = ReflectCache.methods;
                        Object cached = methodCache.get(-2089971396);
                        if (cached == null) {
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            float pointLength = PointF.length(0.0F, 0.0F);
                            // Each sign comparison folds to -1, 0 or 1, so the arguments are fixed
                            // bases moved by one; for example, a thread time of 5 gives 39 - 1 =
                            // 38 as the first argument.
                            Class owner = (Class) ReflectCache.loadClass(39
                                    - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                    (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 58892),
                                    2037 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                            byte keyA = (byte) 0;
                            byte keyB = (byte) keyA;
                            Object[] name = new Object[1];
                            // The name comes from buildKey(0, 0, 2); the same arguments are used
                            // for the seedChar lookup, so both lookups store one Method under the
                            // same cache key.
                            buildKey(keyA, keyB, (byte) (keyB + 2), name);
                            cached = owner.getMethod((String) name[0], int.class);
                            methodCache.put(-2089971396, cached);
                        }
                        mappedChar = (Character) ((Method) cached).invoke(null, args);
                    } catch (Throwable reflectError) {
                        // Reflection wraps a helper's exception in InvocationTargetException, so
                        // the cause is rethrown to surface the helper's own failure.
                        Throwable cause = reflectError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectError;
                    }
                    mapped[i] = mappedChar;
                }
                table = mapped;
            }
            char columns;
            try {
                // columns is the grid width: every grid index below is built as row * columns +
                // column.
                Object[] args = {(int) seedChar};
                Map methodCache = ReflectCache.methods;
                Object cached = methodCache.get(-2089971396);
                if (cached == null) {
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    Class owner = (Class) ReflectCache.loadClass(39
                            - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
                            (char) (58892 - KeyEvent.keyCodeFromString("")),
                            2037 - ExpandableListView.getPackedPositionGroup(0L));
                    byte keyA = (byte) 0;
                    byte keyB = (byte) keyA;
                    Object[] name = new Object[1];
                    buildKey(keyA, keyB, (byte) (keyB + 2), name);
                    cached = owner.getMethod((String) name[0], int.class);
                    methodCache.put(-2089971396, cached);
                }
                columns = (Character) ((Method) cached).invoke(null, args);
            } catch (Throwable reflectError) {
                Throwable cause = reflectError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw reflectError;
            }
            // For an odd length the last char is decoded alone by subtracting offset, and the pair
            // loop covers length - 1; for example, length 7 gives pairLength 6, decodes result[6]
            // directly, and pairs (0,1), (2,3), (4,5).
            char[] result = new char[length];
            int pairLength = length;
            if (length % 2 != 0) {
                pairLength = length - 1;
                result[pairLength] = (char) (chars[pairLength] - offset);
            }
            // A pairLength of 0, from length 0 or 1, skips the pair loop, so only the single-char
            // step and the XOR apply.
            if (pairLength > 1) {
                indexState.pos = 0;
                while (true) {
                    int pos = indexState.pos;
                    if (pos >= pairLength) {
                        break;
                    }
                    char first = chars[pos];
                    indexState.charA = first;
                    char second = chars[pos + 1];
                    indexState.charB = second;
                    // Two equal chars bypass the grid; the parity of cursorB + 117 picks the
                    // branch, and the even branch subtracts offset from both chars.
                    if (first == second) {
                        int pairCounter = cursorB + 117;
                        cursorA = pairCounter % 128;
                        if (pairCounter % 2 != 0) {
                            result[pos] = (char) (first >> offset);
                            result[pos >> 0] = (char) (second >>> offset);
                        } else {
                            result[pos] = (char) (first - offset);
                            // This increments only the local copy; the loop advances through
                            // indexState.pos at the end of each pass.
                            pos++;
                            result[pos] = (char) (second - offset);
                        }
                    } else {
                        Map methodCache;
                        int firstIndex;
                        try {
                            // The helper receives the shared indexState and columns several times,
                            // returns firstIndex, and leaves the row and shift fields set for the
                            // case test that follows.
                            Object[] args = {indexState, indexState, (int) columns, indexState, indexState,
                                    (int) columns, indexState, indexState, (int) columns, indexState, indexState,
                                    (int) columns, indexState};
                            methodCache = ReflectCache.methods;
                            Object cached = methodCache.get(-2029485309);
                            if (cached == null) {
                                Class owner = (Class) ReflectCache.loadClass(Color.argb(0, 0, 0, 0)
                                        + 48, (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                        KeyEvent.normalizeMetaState(0) + 2728);
                                byte keyA = (byte) 0;
                                byte keyB = (byte) keyA;
                                Object[] name = new Object[1];
                                buildKey(keyA, keyB, (byte) (keyB + 1), name);
                                Class<Integer> intType = int.class;
                                cached = owner.getMethod((String) name[0], Object.class, Object.class, intType,
                                        Object.class, Object.class, intType, Object.class, Object.class, intType,
                                        Object.class, Object.class, intType, Object.class);
                                methodCache.put(-2029485309, cached);
                            }
                            firstIndex = (Integer) ((Method) cached).invoke(null, args);
                        } catch (Throwable reflectError) {
                            Throwable cause = reflectError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw reflectError;
                        }
                        int shiftB = indexState.shiftB;
                        // Three cases follow from the helper results: matching column values take
                        // one index from a second helper and one from size and shiftB, equal rows
                        // shift both columns, and otherwise the chars swap columns.
                        if (firstIndex == shiftB) {
                            int tableIndex;
                            try {
                                Object[] args = {indexState, indexState, (int) columns, (int) columns, indexState,
                                        indexState, (int) columns, (int) columns, indexState, (int) columns,
                                        indexState};
                                Object cached = methodCache.get(1124461150);
                                if (cached == null) {
                                    int classKey = 53 - ExpandableListView.getPackedPositionGroup(0L);
                                    long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) ReflectCache.loadClass(classKey,
                                            (char) (1 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1)),
                                            1053 - (ViewConfiguration.getEdgeSlop() >> 16));
                                    byte keyA = (byte) 0;
                                    byte keyB = (byte) keyA;
                                    Object[] name = new Object[1];
                                    buildKey(keyA, keyB, (byte) keyB, name);
                                    Class<Integer> intType = int.class;
                                    cached = owner.getMethod((String) name[0], Object.class, Object.class, intType,
                                            intType, Object.class, Object.class, intType, intType, Object.class,
                                            intType, Object.class);
                                    methodCache.put(1124461150, cached);
                                }
                                tableIndex = (Integer) ((Method) cached).invoke(null, args);
                            } catch (Throwable reflectError) {
                                Throwable cause = reflectError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw reflectError;
                            }
                            // The second char is read from row size at column shiftB, which is
                            // known only after the helper call above.
                            int secondIndex = indexState.size * columns + indexState.shiftB;
                            int current = indexState.pos;
                            result[current] = table[tableIndex];
                            result[current + 1] = table[secondIndex];
                        } else {
                            int rowA = indexState.rowA;
                            int size = indexState.size;
                            if (rowA == size) {
                                int shiftCounter = cursorB + 65;
                                cursorA = shiftCounter % 128;
                                int shiftParity = shiftCounter % 2;
                                // Adding columns before subtracting 1 keeps the value
                                // non-negative, so the column steps back one with wraparound; with
                                // columns 5, shiftA 0 becomes 4. Both new values are also stored
                                // back into indexState.
                                int shiftedA = indexState.shiftA = (indexState.shiftA + columns - 1) % columns;
                                int shiftedB = indexState.shiftB = (shiftB + columns - 1) % columns;
                                int current = indexState.pos;
                                result[current] = table[rowA * columns + shiftedA];
                                result[current + 1] = table[size * columns + shiftedB];
                            } else {
                                // When rows and columns both differ, each output char keeps its
                                // own row and takes the other char's column: rowA with shiftB,
                                // size with shiftA.
                                int secondIndex = size * columns + indexState.shiftA;
                                int current = indexState.pos;
                                result[current] = table[rowA * columns + shiftB];
                                result[current + 1] = table[secondIndex];
                            }
                        }
                    }
                    // This is the only place the loop position moves, two chars per pass, until it
                    // reaches pairLength.
                    indexState.pos += 2;
                    int loopCounter = cursorA + 125;
                    cursorB = loopCounter % 128;
                    int loopParity = loopCounter % 2;
                }
            }
            // The XOR mask runs after the grid step and covers every char, including the odd
            // trailing one.
            for (int i = 0; i < length; i++) {
                result[i] ^= 0x359a;
            }
            // Returned through out[0] because the method is void.
            out[0] = new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * args[0] is cast to StringDecoder10, so any other object throws ClassCastException; the
     * instance is not read further, and the result, 64, matches the number of bytes read writes.
     */
    private static Object dispatch(Object[] args) {
        StringDecoder10 instance = (StringDecoder10) args[0];
        int counter = cursorD;
        int first = counter + 65;
        cursorC = first % 128;
        int parity = first % 2;
        int second = counter + 29;
        cursorC = second % 128;
        if (second % 2 != 0) {
            try {
                int trap = 4 / 0;
                return 64;
            } catch (Throwable th) {
                throw th;
            }
        }
        return 64;
    }

    @Override
    protected final DigestState createState() {
        int counter = cursorD + 67;
        cursorC = counter % 128;
        int parity = counter % 2;
        DigestConfig digestConfig = this.config;
        DigestState state = (DigestState) DigestFactory.dispatch(new Object[]{this, 256, digestConfig}, -736972971, 736972971, 256);
        int next = cursorC + 45;
        cursorD = next % 128;
        int nextParity = next % 2;
        return state;
    }

    @Override
    public final void copyFrom(AbstractCipher node) {
        int counter = cursorD + 119;
        cursorC = counter % 128;
        int even = counter % 2 != 0 ? 0 : 1;
        // The cast rejects any AbstractCipher that is not a StringDecoder10 with
        // ClassCastException before any state is copied.
        super.copyStateFrom((StringDecoder10) node);
        if (even != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final AbstractCipher copy() {
        // The copy constructor does not call reset, so the copy keeps the state taken from this
        // instance.
        StringDecoder10 copy = new StringDecoder10(this);
        int counter = cursorD + 57;
        cursorC = counter % 128;
        if (!(counter % 2 != 0)) {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Resets the chaining state to its initial hash values.
    @Override
    public final void reset() {
        int counter = cursorD + 21;
        cursorC = counter % 128;
        int parity = counter % 2;
        super.reset();
        // word0 to word7 are loaded in the same order that read writes them out, eight bytes each.
        word0 = 7640891576956012808L;
        word1 = -4942790177534073029L;
        word2 = 4354685564936845355L;
        word3 = -6534734903238641935L;
        word4 = 5840696475078001361L;
        word5 = -7276294671716946913L;
        word6 = 2270897969802886507L;
        word7 = 6620516959819538809L;
        int next = cursorD + 21;
        cursorC = next % 128;
        if (next % 2 == 0) {
            return;
        }
        try {
            int trap = 3 / 0;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public final int read(byte[] output, int offset) {
        int counter = cursorD + 1;
        cursorC = counter % 128;
        int parity = counter % 2;
        // finish runs first so the eight words hold their final values before they are written.
        finish();
        // Each call writes one word at offset + 8k, so 64 bytes in total; with offset 10, writes
        // start at 10, 18, …, 66 and end at byte 73, so output needs room for offset + 64.
        BufferCodec.dispatch(new Object[]{Long.valueOf(word0), output, Integer.valueOf(offset)}, 1690742714, -1690742714, offset);
        long word1 = this.word1;
        int offset1 = offset + 8;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word1), output, Integer.valueOf(offset1)}, 1690742714, -1690742714, offset1);
        long word2 = this.word2;
        int offset2 = offset + 16;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word2), output, Integer.valueOf(offset2)}, 1690742714, -1690742714, offset2);
        long word3 = this.word3;
        int offset3 = offset + 24;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word3), output, Integer.valueOf(offset3)}, 1690742714, -1690742714, offset3);
        long word4 = this.word4;
        int offset4 = offset + 32;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word4), output, Integer.valueOf(offset4)}, 1690742714, -1690742714, offset4);
        long word5 = this.word5;
        int offset5 = offset + 40;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word5), output, Integer.valueOf(offset5)}, 1690742714, -1690742714, offset5);
        long word6 = this.word6;
        int offset6 = offset + 48;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word6), output, Integer.valueOf(offset6)}, 1690742714, -1690742714, offset6);
        long word7 = this.word7;
        int offset7 = offset + 56;
        BufferCodec.dispatch(new Object[]{Long.valueOf(word7), output, Integer.valueOf(offset7)}, 1690742714, -1690742714, offset7);
        // Resetting after output restores the initial words, so the next input starts a new
        // digest.
        reset();
        int next = cursorD + 1;
        cursorC = next % 128;
        int nextParity = next % 2;
        // Same value as capacity, the number of bytes just written.
        return 64;
    }

    @Override
    public final int capacity() {
        // Routes through the public dispatch to the private overload, which returns 64.
        return ((Integer) dispatch(new Object[]{this}, -789576575, 789576575, System.identityHashCode(this))).intValue();
    }

    @Override
    public final String name() {
        int counter = cursorC + 25;
        cursorD = counter % 128;
        int parity = counter % 2;
        // Shifting the timeout right by 16 leaves 0 for any value below 65536, which gives offset
        // 115; likewise a touch slop below 256 gives length 7.
        byte offset = (byte) (115 - (ViewConfiguration.getLongPressTimeout() >> 16));
        int length = 7 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] out = new Object[1];
        decrypt(offset, "", length, out);
        // Interning makes repeated calls return the canonical instance for equal contents.
        String intern = ((String) out[0]).intern();
        int next = cursorD + 49;
        cursorC = next % 128;
        if (next % 2 == 0) {
            return intern;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private StringDecoder10(StringDecoder10 other) {
        // Copies the other instance's state; no reset follows, so the copied values stay in place.
        super(other);
        createState();
        CryptoUtil.check();
    }

    private StringDecoder10(DigestConfig digestConfig) {
        super(digestConfig);
        createState();
        CryptoUtil.check();
        // reset runs last so the chaining words start from their initial values after state
        // creation and the check.
        reset();
    }

    public StringDecoder10() {
        // Uses DigestConfig.DEFAULT for the no-argument form.
        this(DigestConfig.DEFAULT);
    }

    // Rebuilds a short reflection name from the key bytes.
    private static void buildKey(int indexSeed, int lengthSeed, short valueSeed, Object[] out) {
        // value starts at valueSeed * 2 + 112, length at 1 - lengthSeed * 2, index at 4 -
        // indexSeed * 2; every call site passes 0 for the first two, so each name is one byte
        // long, and valueSeed 2, 1 or 0 gives three distinct bytes.
        int value = valueSeed * 2 + 112;
        int length = 1 - lengthSeed * 2;
        byte[] source = keyBytes;
        int index = 4 - indexSeed * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int pos;
        // A null source changes the starting value and index; a length above 1 would then fail
        // reading source, but a one-byte name returns first.
        if (source == null) {
            pos = 0;
            int next = index;
            next++;
            value = index + -value;
            index = next;
        } else {
            pos = 0;
        }
        while (true) {
            bytes[pos] = (byte) value;
            // The loop stops right after writing the last byte, so for length 1 the source array
            // is never read.
            if (pos == last) {
                // The String(byte[], int) constructor builds each char as (hibyte << 8) | (byte &
                // 0xff), so hibyte 0 maps each byte to a char from 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            pos++;
            byte delta = source[index];
            index++;
            value += -delta;
        }
    }

    static void initKeyBytes() {
        // Replaces the byte source and sets keySeed; the static block calls it once, and since it
        // is package-visible it can be called again.
        keyBytes = new byte[]{};
        keySeed = 133;
    }

    /**
     * The cast to T is erased, so a checked Throwable leaves without a throws clause; the
     * RuntimeException return type only lets callers write throw sneakyThrow(...), as the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
