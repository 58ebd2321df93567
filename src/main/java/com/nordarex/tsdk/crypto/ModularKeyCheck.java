/*
 * Wraps a BigInteger that is checked against a BigIntHolder at construction. With a non-null
 * holder, checkValue accepts the value only if it lies between 2 and first() - 2 and raising it to
 * second() modulo first() gives 1. Otherwise it throws IllegalArgumentException with a message
 * produced by decodeStrings. decodeStrings runs words through a 16-round loop whose round step and
 * per-block step are methods found by reflection and cached in ReflectionCache.methods;
 * decodeChars supplies their names from cipherBytes. The static counters are shared state, updated
 * by value, checkValue and decodeStrings.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class ModularKeyCheck extends HandleBase {

    private BigInteger value;

    private static byte[] cipherBytes;
    private static int magic;
    private static int[] tableWords;
    private static int counterA;
    private static int counterB;
    private static int stateA;
    /**
     * stateB is set to 1 in the static block and nothing in this class reassigns it, so value and
     * checkValue always start from 1.
     */
    private static int stateB;
    private static final BigInteger ONE;
    private static final BigInteger TWO;

    static {
      // cipherBytes and tableWords are filled before any method can run, because decodeChars reads
      // the first and decodeStrings the second.
      initCipher();
      counterA = 0;
      counterB = 1;
      stateA = 0;
      stateB = 1;
      initTable();
      ONE = BigInteger.valueOf(1L);
      TWO = BigInteger.valueOf(2L);
      int token = stateB + 7;
      stateA = token % 128;
      int parity = token % 2;
    }

    /**
     * super stores holder first. checkValue then returns value or throws, so an object whose value
     * fails the checks of a non-null holder is never constructed.
     */
    public ModularKeyCheck(BigInteger value, BigIntHolder holder) {
        super(holder);
        this.value = checkValue(value, holder);
    }

    public BigInteger value() {
        int state = stateB;
        int token = state + 71;
        stateA = token % 128;
        BigInteger result;
        // token is stateB + 71, which is 72, so this branch returns the field. The other branch
        // divides by zero and would throw ArithmeticException.
        if (token % 2 == 0) {
            result = this.value;
        } else {
            result = this.value;
            int poison = 36 / 0;
        }
        state += 3;
        stateA = state % 128;
        int parity = state % 2;
        return result;
    }

    static void initCipher() {
    byte[] e = {};
    cipherBytes = e;
        magic = 187;
    }

    static void initTable() {

        int[] table = {};
        tableWords = table;
    }

    /**
     * Writes into out[0] the first length chars produced from words, two ints at a time. A
     * throwable caught while mapping tableWords is rethrown through rethrow.
     */
    private static void decodeStrings(final int[] words, final int length, final Object[] out) {
        try {
            final CipherState state = new CipherState();
            final char[] hexChars = new char[4];
            // Each block of two ints yields four chars, so there is room for words.length * 2
            // chars.
            final char[] result = new char[words.length * 2];
            int[] table = ModularKeyCheck.tableWords;
            Throwable failure;
            // Leaving this labeled block through break decode is the only way to reach the
            // cause-unwrapping code after it; a normal run returns from inside the block.
            decode: {
                if (table != null) {
                    int token = ModularKeyCheck.counterA + 39;
                    ModularKeyCheck.counterB = token % 128;
                    int tableLength;
                    int[] decodedTable;
                    if (token % 2 == 0) {
                        tableLength = table.length;
                        decodedTable = new int[tableLength];
                    } else {
                        tableLength = table.length;
                        decodedTable = new int[tableLength];
                    }
                    // Each table word goes through a static int-to-int method obtained by
                    // reflection. The Method is cached under its int key, so the class load and
                    // decodeChars run only on a cache miss.
                    for (int i = 0; i < tableLength; i++) {
                        int word = table[i];
                        int decodedWord;
                        try {
                            Object[] callArgs = {word};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                Class target = (Class) ReflectionCache.loadClass(35
                                        - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                        (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                        android.os.Process.getGidForName("") + 1195);
                                byte nameSize = (byte) ModularKeyCheck.cipherBytes.length;
                                Object[] name = new Object[1];
                                decodeChars((byte) 0, nameSize, (byte) (nameSize - 4), name);
                                method = target.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            // Method.invoke wraps an exception thrown by the target in
                            // InvocationTargetException, which is why the failure's cause is
                            // unwrapped below.
                            decodedWord = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedTable[i] = decodedWord;
                    }
                    table = decodedTable;
                }
                // Both loops map the same static tableWords, so keys gets exactly as many entries
                // as the mapped table.
                int keyCount = table.length;
                final int[] keys = new int[keyCount];
                int[] source = ModularKeyCheck.tableWords;
                if (source != null) {
                    int sourceLength = source.length;
                    int[] decodedSource = new int[sourceLength];
                    for (int i = 0; i < sourceLength; i++) {
                        int token = ModularKeyCheck.counterB + 97;
                        ModularKeyCheck.counterA = token % 128;
                        int parity = token % 2;
                        int word = source[i];
                        int decodedWord;
                        try {
                            Object[] callArgs = {word};
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 34,
                                        (char) (MotionEvent.axisFromString("") + 1),
                                        (ViewConfiguration.getScrollBarSize() >> 8) + 1194);
                                byte nameSize = (byte) ModularKeyCheck.cipherBytes.length;
                                Object[] name = new Object[1];
                                decodeChars((byte) 0, nameSize, (byte) (nameSize - 4), name);
                                method = target.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            decodedWord = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedSource[i] = decodedWord;
                    }
                    source = decodedSource;
                }
                System.arraycopy(source, 0, keys, 0, keyCount);
                // This method only ever sets state.index to 0. The loop runs while state.index is
                // below words.length, and the local index++ does not change state.index.
                state.index = 0;
                rounds: while (true) {
                    int index = state.index;
                    if (index < words.length) {
                        int first = words[index];
                        char c0 = hexChars[0] = (char) (first >> 16);
                        char c1 = hexChars[1] = (char) first;
                        char c2 = hexChars[2] = (char) (words[index + 1] >> 16);
                        index++;
                        char c3 = hexChars[3] = (char) words[index];
                        // Each char holds 16 bits, so left rebuilds words[index] and right
                        // rebuilds words[index + 1]. For example, 0x12345678 splits into 0x1234
                        // and 0x5678 and joins back unchanged.
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        CipherState.permuteKeys(keys);
                        // In each of the sixteen rounds, left is xored with keys[round] and passed
                        // through CipherState.mix, the reflected call turns the result into next,
                        // and the halves shift so that right becomes next. Together with keys[16]
                        // and keys[17] afterwards, this needs at least 18 keys.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherState.mix(state.left ^= keys[round]);
                            int next;
                            try {
                                final Object[] callArgs = new Object[4];
                                // The reflected method takes (Object, int, Object, Object): state
                                // fills all three object slots and mixed fills the int.
                                callArgs[3] = state;
                                callArgs[2] = state;
                                callArgs[1] = mixed;
                                callArgs[0] = state;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(-525720768);
                                if (method == null) {
                                    int classId = 51 - Color.alpha(0);
                                    long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class target = (Class) ReflectionCache.loadClass(classId,
                                            (char) (9558 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1)),
                                            Color.green(0) + 3031);
                                    byte zero = (byte) 0;
                                    byte nameSize = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChars(zero, nameSize, (byte) nameSize, name);
                                    method = target.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(-525720768, method);
                                }
                                next = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break rounds;
                            }
                            state.left = state.right;
                            state.right = next;
                        }
                        final int setY = state.left;
                        final int setDividerPadding = state.right;
                        // After the rounds, the halves are swapped and xored with keys[16] and
                        // keys[17], then split back into four chars.
                        int newRight = setY ^ keys[16];
                        state.right = newRight;
                        int newLeft = setDividerPadding ^ keys[17];
                        state.left = newLeft;
                        hexChars[0] = (char) (newLeft >>> 16);
                        hexChars[1] = (char) newLeft;
                        hexChars[2] = (char) (newRight >>> 16);
                        hexChars[3] = (char) newRight;
                        CipherState.permuteKeys(keys);
                        int position = state.index;
                        // The four chars are stored at 2 * state.index through 2 * state.index +
                        // 3, with state.index read after the rounds.
                        result[position * 2] = hexChars[0];
                        result[position * 2 + 1] = hexChars[1];
                        result[position * 2 + 2] = hexChars[2];
                        result[position * 2 + 3] = hexChars[3];
                        try {
                            // The per-block reflected call receives state twice, and its return
                            // value is ignored; on success, continue starts the next block.
                            final Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-1688645334);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(52 - Color.blue(0),
                                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 31654),
                                        2113 - View.getDefaultSize(0, 0));
                                byte zero = (byte) 0;
                                byte nameSize = (byte) (zero + 3);
                                Object[] name = new Object[1];
                                decodeChars(zero, nameSize, (byte) (nameSize - 3), name);
                                method = target.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    // new String(char[], offset, count) keeps the first length chars of result.
                    out[0] = new String(result, 0, length);
                    return;
                }
            }
            // Reflection failures are reported by their underlying cause
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static BigInteger checkValue(BigInteger mod, final BigIntHolder bigIntHolder) {
        int state = ModularKeyCheck.stateB;
        int token = state + 43;
        ModularKeyCheck.stateA = token % 128;
        int parity = token % 2;
        // A null holder skips every check, and the method falls through to the parity test at the
        // end.
        if (bigIntHolder != null) {
            state += 61;
            ModularKeyCheck.stateA = state % 128;
            int parity2 = state % 2;
            BigInteger two = ModularKeyCheck.TWO;
            if (two.compareTo(mod) <= 0) {
                int token2 = ModularKeyCheck.stateB + 39;
                ModularKeyCheck.stateA = token2 % 128;
                int parity3 = token2 % 2;
                // Upper bound and power test together. For example, with first() 23 and second()
                // 11, the value 4 passes because 4^11 mod 23 is 1, while 5 fails because 5^11 mod
                // 23 is 22.
                if (bigIntHolder.first().subtract(two).compareTo(mod) >= 0
                        && ModularKeyCheck.ONE.equals(mod.modPow(
                        bigIntHolder.second(),
                        bigIntHolder.first()))) {
                    return mod;
                }
            }
            int[] words = {};
            // Any failed check arrives here. Color.red(0) is 0, so length is 46, and the decoded
            // message is interned.
            int length = Color.red(0) + 46;
            final Object[] array = new Object[1];
            decodeStrings(words, length, array);
            throw new IllegalArgumentException(((String) array[0]).intern());
        }
        // Here state is still stateB, which is 1, so it becomes 36. That is even, so mod is
        // returned unchecked.
        state += 35;
        ModularKeyCheck.stateA = state % 128;
        if (state % 2 == 0) {
            return mod;
        }
        throw null;
    }

    private static void decodeChars(short count, int seed, byte offset, Object[] out) {
        // The first output byte is (byte) (seed + 117). Each later byte subtracts the next
        // cipherBytes entry from the running value.
        int current = seed + 117;
        byte[] cipher = cipherBytes;
        // cursor is incremented before each write and read after it, so an offset of 1 makes the
        // first read cipherBytes[0].
        int cursor = 3 - offset * 4;
        // A count of 0, which every caller here passes, gives a size of 1: a single byte and no
        // read of cipherBytes.
        int size = count * 3 + 1;
        byte[] result = new byte[size];
        int idx;

    if (cipher == null) {
            current = size + -cursor;
            idx = 0;
        } else {
            idx = 0;
        }
        while (true) {
            cursor++;
            result[idx] = (byte) current;
            if (++idx == size) {
                // new String(byte[], int) with a high byte of 0 maps each byte b to the char b &
                // 0xFF.
                out[0] = new String(result, 0);
                return;
            }
            current += -cipher[cursor];
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs and the throwable leaves
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
