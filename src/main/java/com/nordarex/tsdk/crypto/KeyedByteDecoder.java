/*
 * Holds a key byte array together with its size type, and accepts the key only when its length
 * equals what StringDecoder20.keyByteLength reports for that type. On a length mismatch the
 * constructor builds a message with decodeChars and throws IllegalArgumentException with it.
 * decodeChars shifts each input character by an offset and passes it through a helper found by
 * reflection and cached in ReflectionCache.methods. It can then rotate and reverse the result.
 * decodeLiteral produces the method names for those lookups. The static counters cursorA, cursorB,
 * stateIndex and stateNext are shared by every instance and are stepped modulo 128 by several
 * methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class KeyedByteDecoder extends FlagHolder {

    /**
     * Passed as the second int argument to the reflected character helper in decodeChars.
     */
    private static int keyConstant;
    /**
     * The type code given to the constructor, kept only when the key length matched it.
     */
    private int keySize;
    /**
     * Holds what ByteArrays.copy returned for the constructor's key material.
     */
    private byte[] keyBytes;
    private static int cursorA;
    private static int cursorB;
    private static int stateNext;
    private static byte[] encodedBytes;
    private static int seed;
    private static int stateIndex;
    static {
        // Runs before the counters are set, so encodedBytes and seed exist before any decode
        // helper can be reached.
        initTables();
        cursorA = 0;
        cursorB = 1;
        stateIndex = 0;
        stateNext = 1;
        keyConstant = -952213026;
    }

    /**
     * The counter updates around the copy only touch the static state and do not change the
     * returned bytes.
     */
    public final byte[] getKeyBytes() {
        int counter = stateIndex + 73;
        stateNext = counter % 128;
        byte[] copy = ByteArrays.copy(keyBytes);
        int nextCounter = stateIndex + 3;
        stateNext = nextCounter % 128;
        return copy;
    }

    /**
     * Returns keySize only when stateNext + 73 is even; otherwise throw null raises
     * NullPointerException. With stateNext 1, 1 + 73 = 74 is even, so the size is returned and
     * stateIndex ends at 74.
     */
    public final int getKeySize() {
        int next = stateNext;
        int counter = next + 125;
        stateIndex = counter % 128;
        int size = this.keySize;
        int nextCounter = next + 73;
        stateIndex = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            return size;
        }
        throw null;
    }

    public KeyedByteDecoder(int inputStringType, byte[] keyMaterial) {
        super(false);
        // keyByteLength throws IllegalArgumentException for any type but 5 and 6, so only those
        // types can pass. It returns 14880 bytes for type 5 when it returns, and 38432 for type 6.
        if (keyMaterial.length == StringDecoder20.keyByteLength(inputStringType)) {
            keySize = inputStringType;
            keyBytes = ByteArrays.copy(keyMaterial);
            return;
        }
        int shift = TextUtils.getCapsMode("", 0, 0) + 33;
        int offset = 117 - TextUtils.lastIndexOf("", '0', 0);
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so length comes out as 38.
        int length = Color.rgb(0, 0, 0) + 16777254;
        Object[] message = new Object[1];
        decodeChars(shift, offset, false,
                "",
                length, message);
        // The helper stores its output in message[0], which is read back and interned before it
        // becomes the exception text.
        String text = ((String) message[0]).intern();
        throw new IllegalArgumentException(text);
    }

    // builds a short name from running differences over the encoded byte table
    private static void decodeLiteral(short valueBase, short lengthBase, short indexBase, Object[] holder) {
        // Only valueBase, lengthBase and indexBase differ between callers, and each set of
        // arguments gives one fixed name.
        int value = 109 - valueBase;
        byte[] table = encodedBytes;
        int index = indexBase * 3 + 4;
        // With lengthBase 0 the result is one byte long, so the loop writes value once and returns
        // before it reads the table.
        int size = 1 - lengthBase * 4;
        byte[] result = new byte[size];
        int last = size - 1;
        int position = 0;
        // With no table, value is rebased on the start index and the index moves one past it.
        if (table == null) {
            value = -last + index++;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte form of the String constructor turns each byte into a char with a
                // zero high byte.
                holder[0] = new String(result, 0);
                return;
            }
            byte delta = table[index];
            position++;
            index++;
            // Each later byte is the previous value minus the next table entry, so the name is a
            // running difference.
            value = -delta + value;
        }
    }

    /**
     * Reads results and errors only through resultHolder and exceptions. Every invoked failure
     * leaves the loop, unwraps one level and is rethrown unchecked.
     */
    private static void decodeChars(int shift, int offset, boolean reverse, String token, int length, Object[] resultHolder) {
        try {
            int counter = cursorB + 115;
            int next = counter % 128;
            cursorA = next;
            if (counter % 2 != 0) {
                // deliberate fault on odd counters
                int trap = 42 / 0;
            }
            char[] data;
            if (token == null) {
                data = null;
            } else {
                next += 71;
                cursorB = next % 128;
                data = token.toCharArray();
            }

            // state.position is never incremented in this method, so the loop relies on the
            // reflected state call to move it forward.
            DecodeState state = new DecodeState();
            char[] indexBasedResult = new char[length];
            state.position = 0;
            Throwable failure;
            decode:
            while (true) {
                int position = state.position;
                if (position >= length) {
                    // rotate the decoded characters left by the shift amount
                    if (shift > 0) {
                        state.shift = shift;
                        char[] originalChars = new char[length];
                        System.arraycopy(indexBasedResult, 0, originalChars, 0, length);
                        // Rotates left by shift. For "abcde" with shift 2, "ab" moves to the end
                        // and "cde" to the front, giving "cdeab".
                        System.arraycopy(originalChars, 0, indexBasedResult, length - state.shift, state.shift);
                        System.arraycopy(originalChars, state.shift, indexBasedResult, 0, length - state.shift);
                    }
                    if (reverse) {
                        char[] temp = new char[length];
                        state.position = 0;
                        while (true) {
                            int index = state.position;
                            if (index >= length) {
                                indexBasedResult = temp;
                                break;
                            }
                            int step = cursorB + 45;
                            cursorA = step % 128;
                            // Fills temp from the end, so "cdeab" becomes "baedc".
                            temp[index] = indexBasedResult[length - index - 1];
                            try {
                                Object[] args = {state, state};
                                Map methods = ReflectionCache.methods;
                                // Two call sites build this lookup with different loadClass
                                // arguments but share key 1146700402, so whichever runs first
                                // fills the cache for both.
                                Object method = methods.get(1146700402);
                                if (method == null) {
                                    int typeKey = View.resolveSize(0, 0) + 40;
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class type = (Class) ReflectionCache.loadClass(typeKey,
                                            (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                            Color.green(0) + 475);
                                    Object[] name = new Object[1];
                                    decodeLiteral((short) 0, (short) 0, (short) 0, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    resultHolder[0] = new String(indexBasedResult);
                    return;
                }
                int step = cursorA + 73;
                cursorB = step % 128;
                // Stores offset plus the input character and records the raw character in
                // state.current before the helper replaces it.
                char current = indexBasedResult[position] = (char) (offset + (state.current = data[position]));
                Map methods;
                char mappedChar;
                try {
                    Object[] args = {(int) current, keyConstant};
                    methods = ReflectionCache.methods;
                    Object method = methods.get(-1852852329);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class type = (Class) ReflectionCache.loadClass(44
                                - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) (46746 - View.resolveSize(0, 0)),
                                725 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                        Object[] name = new Object[1];
                        decodeLiteral((short) 1, (short) 0, (short) 0, name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        methods.put(-1852852329, method);
                    }
                    // Boxed return of the reflected int-to-char helper; this call is cached under
                    // -1852852329.
                    mappedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                indexBasedResult[position] = mappedChar;
                try {
                    Object[] args = {state, state};
                    Object method = methods.get(1146700402);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(39
                                - ExpandableListView.getPackedPositionChild(0L), (char) Color.blue(0),
                                475 - (KeyEvent.getMaxKeyCode() >> 16));
                        Object[] name = new Object[1];
                        decodeLiteral((short) 0, (short) 0, (short) 0, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
            }
            // Method.invoke wraps the helper's own exception in InvocationTargetException, so the
            // cause is thrown when present.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable toThrow) {
            // Erases the checked status of any Throwable, so decodeChars can throw checked
            // exceptions without declaring them.
            throw rethrowUnchecked(toThrow);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

    static void initTables() {
        // Sets the table that decodeLiteral reads; seed is written here and is not read by this
        // class.
        encodedBytes = new byte[]{};
        seed = 52;
    }
}
