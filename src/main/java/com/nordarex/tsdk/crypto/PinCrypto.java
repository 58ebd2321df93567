/*
 * Configures a Context2.BinaryField subclass with numeric parameters. The constructor runs
 * decodeString three times, converts each result through Codec.decode into an unsigned BigInteger,
 * and stores the values as coefficientA, coefficientB and order, with cofactor 2 and
 * coordinateSystem 6. decodeString finds its helper methods by reflection through DynamicLoader.
 * It caches each Method in a shared map under a fixed integer key and builds the method names with
 * buildName from encodedBytes. The static initializer fills encodedBytes and the key characters,
 * so it must run before any instance is built. Many methods also step two pairs of static
 * counters, and getFieldSize goes through dispatch and resolve.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class PinCrypto extends Context2.BinaryField {
    /**
     * Holds the deltas that buildName subtracts after the first byte. It is set by initSeed in the
     * static initializer.
     */
    private static byte[] encodedBytes = null;
    private static int seed = 0;
    /**
     * Passed through the same reflective char mapping as keyChars. The mapped value becomes the
     * row width of the lookup grid in decodeString.
     */
    private static char keyChar;
    /**
     * The lookup alphabet for decodeString. Each entry is remapped into a fresh array on every
     * call, so this array itself is never modified.
     */
    private static char[] keyChars;
    /**
     * The counters come in two pairs, decode and flow. Every assignment stores a value modulo 128,
     * so each counter stays in the range 0 to 127.
     */
    private static int decodeCounter;
    private static int decodeCounterNext;
    private static int flowCounter;
    private static int flowCounterNext;
    /**
     * getInfinity returns this same instance on every call, built with null for both values.
     */
    private ValueChain chain = new ValueChain(this, null, null);

    static {
        // Must run before the first constructor call, because buildName reads encodedBytes while a
        // new instance decodes its constants.
        initSeed();
        decodeCounter = 0;
        decodeCounterNext = 1;
        flowCounter = 0;
        flowCounterNext = 1;
        // Must run before decodeString, which reads keyChar and keyChars.
        initKeyChars();
        new BinaryFieldElement2(StateCodes.STATE_1);
        // flowCounterNext was just set to 1, so step is 64. flowCounter therefore becomes 64, and
        // the even step skips the throw below.
        int step = flowCounterNext + 63;
        flowCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 1) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Ignores id, mask and hash and forwards args unchanged to resolve.
     */
    public static Object dispatch(Object[] args, int id, int mask, int hash) {
        return resolve(args);
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decodeString(String text, int length, byte shift, Object[] result) {
        try {
            // A null text leaves chars null; otherwise chars is a fresh copy of the text.
            char[] chars = (char[]) (text != null ? text.toCharArray() : text);
            CipherState state = new CipherState();
            char[] alphabet = PinCrypto.keyChars;
            Throwable error;
            // Any failure of a reflective call leaves this labeled block with error set. Control
            // then jumps to the unwrapping code after it.
            decode: {
                if (alphabet != null) {
                    int step = decodeCounter + 25;
                    decodeCounterNext = step % 128;
                    int parity = step % 2;
                    int size = alphabet.length;
                    char[] converted = new char[size];
                    for (int i = 0; i < size; i++) {
                        char c = alphabet[i];
                        char mapped;
                        try {
                            Object[] callArgs = {(int) c};
                            // The method is looked up once, stored under key -2089971396, and
                            // reused. The keyChar lookup below shares the same key, so whichever
                            // lookup runs first fills the cache entry.
                            Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                int classId = View.resolveSize(0, 0) + 38;
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                // Each signum-style expression turns a long into -1, 0 or 1 before
                                // it is added to the base value.
                                Class loaded = (Class) DynamicLoader.loadClass(classId,
                                        (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 58891),
                                        2038 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                                byte nameFirst = (byte) 0;
                                byte nameSecond = (byte) nameFirst;
                                Object[] nameHolder = new Object[1];
                                buildName(nameFirst, nameSecond, (byte) nameSecond, nameHolder);
                                method = loaded.getMethod((String) nameHolder[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            // A static call with one int argument that returns a boxed Character.
                            // Any exception from the lookup or the call is caught just below.
                            mapped = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            error = caught;
                            break decode;
                        }
                        converted[i] = mapped;
                    }
                    // Later lookups index this mapped copy, never the original keyChars.
                    alphabet = converted;
                }
                // The mapped keyChar becomes gridWidth. A row and column pair becomes an alphabet
                // index as row * gridWidth + column.
                char key = PinCrypto.keyChar;
                char gridWidth;
                try {
                    Object[] callArgs = {(int) key};
                    Map methodCache = DynamicLoader.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        int classId = 38 - TextUtils.getCapsMode("", 0, 0);
                        char classKey = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 58892);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class loaded = (Class) DynamicLoader.loadClass(classId, classKey,
                                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 2036);
                        byte nameFirst = (byte) 0;
                        byte nameSecond = (byte) nameFirst;
                        Object[] nameHolder = new Object[1];
                        buildName(nameFirst, nameSecond, (byte) nameSecond, nameHolder);
                        method = loaded.getMethod((String) nameHolder[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    gridWidth = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable caught) {
                    error = caught;
                    break decode;
                }
                // The output size comes from length, not from the text. The text must supply at
                // least length characters.
                char[] output = new char[length];
                int end;
                // An odd length decodes the last character on its own by subtracting shift, and
                // pairs cover the rest. For length 7, end is 6, output[6] is chars[6] - shift, and
                // pairs 0-1, 2-3 and 4-5 follow. For length 50, end stays 50.
                if ((length % 2 != 0 ? 23 : 39) != 39) {
                    end = length - 1;
                    output[end] = (char) (chars[end] - shift);
                    int step = decodeCounterNext + 71;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                } else {
                    end = length;
                }
                if (end > 1) {
                    int step = decodeCounterNext + 55;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    // state.position is the loop cursor. It lives in state, which is passed to
                    // every reflective pair call.
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        if (position >= end) {
                            break;
                        }
                        char firstChar = chars[position];
                        state.firstChar = firstChar;
                        char secondChar = chars[position + 1];
                        state.secondChar = secondChar;
                        // A pair of two different characters goes through the grid lookup. A pair
                        // of two equal characters has shift subtracted from each.
                        if ((firstChar == secondChar ? 0 : 1) != 0) {
                            Map methodCache;
                            int pairResult;
                            try {
                                // State fills every slot except 2, 5, 8 and 11, which carry
                                // gridWidth. This matches the int entries in parameterTypes below.
                                Object[] callArgs = new Object[13];
                                callArgs[12] = state;
                                callArgs[11] = (int) gridWidth;
                                callArgs[10] = state;
                                callArgs[9] = state;
                                callArgs[8] = (int) gridWidth;
                                callArgs[7] = state;
                                callArgs[6] = state;
                                callArgs[5] = (int) gridWidth;
                                callArgs[4] = state;
                                callArgs[3] = state;
                                callArgs[2] = (int) gridWidth;
                                callArgs[1] = state;
                                callArgs[0] = state;
                                methodCache = DynamicLoader.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    int classId = KeyEvent.normalizeMetaState(0) + 48;
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class loaded = (Class) DynamicLoader.loadClass(classId,
                                            (char) ((packedPositionForChild < 0L ? -1
                                            : packedPositionForChild == 0L ? 0 : 1) + 1),
                                            (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 2727);
                                    byte nameFirst = (byte) 0;
                                    byte nameSecond = (byte) (nameFirst + 1);
                                    Object[] nameHolder = new Object[1];
                                    buildName(nameFirst, nameSecond, (byte) (nameSecond - 1), nameHolder);
                                    String methodName = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = loaded.getMethod(methodName, parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                // The row and column fields read next come from state, which this
                                // call receives. The returned int is then compared with
                                // state.firstColumn to choose a branch.
                                pairResult = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable caught) {
                                error = caught;
                                break decode;
                            }
                            int firstColumn = state.firstColumn;
                            if ((pairResult == firstColumn ? 1 : 0) != 1) {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // When the rows are equal, each column moves one step left and
                                // wraps around. With gridWidth 5, column 0 becomes (0 + 5 - 1) % 5
                                // = 4. The first output takes the first row with the second's new
                                // column, and the second output takes the reverse.
                                if (firstRow == secondRow) {
                                    int rowStep = decodeCounterNext + 43;
                                    decodeCounter = rowStep % 128;
                                    int rowParity = rowStep % 2;
                                    int newSecondColumn = state.secondColumn = (state.secondColumn + gridWidth - 1)
                                            % gridWidth;
                                    int newFirstColumn = state.firstColumn = (firstColumn + gridWidth - 1)
                                            % gridWidth;
                                    int pos = state.position;
                                    output[pos] = alphabet[firstRow
                                            * gridWidth + newSecondColumn];
                                    output[pos + 1] = alphabet[secondRow * gridWidth + newFirstColumn];
                                } else {
                                    // When the rows differ, each character keeps its own row and
                                    // column, so both outputs index the alphabet at those cells.
                                    int secondIndex = secondRow * gridWidth + state.secondColumn;
                                    int pos = state.position;
                                    output[pos] = alphabet[firstRow
                                            * gridWidth + firstColumn];
                                    output[pos + 1] = alphabet[secondIndex];
                                }
                            } else {
                                // When pairResult equals firstColumn, a second reflective call
                                // supplies the first index. The second index pairs secondRow with
                                // firstColumn.
                                int firstIndex;
                                try {
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = state;
                                    callArgs[9] = (int) gridWidth;
                                    callArgs[8] = state;
                                    callArgs[7] = (int) gridWidth;
                                    callArgs[6] = (int) gridWidth;
                                    callArgs[5] = state;
                                    callArgs[4] = state;
                                    callArgs[3] = (int) gridWidth;
                                    callArgs[2] = (int) gridWidth;
                                    callArgs[1] = state;
                                    callArgs[0] = state;
                                    // This call uses its own cache key, 1124461150, in the same
                                    // shared map.
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        int classId = 53 - TextUtils.getCapsMode("", 0, 0);
                                        char classKey = (char) View.resolveSizeAndState(0, 0, 0);
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        Class loaded = (Class) DynamicLoader.loadClass(classId, classKey,
                                                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                                + 1052);
                                        byte nameFirst = (byte) 0;
                                        byte nameSecond = (byte) (nameFirst + 2);
                                        Object[] nameHolder = new Object[1];
                                        buildName(nameFirst, nameSecond, (byte) (nameSecond - 2), nameHolder);
                                        String methodName = (String) nameHolder[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = loaded.getMethod(methodName, parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable caught) {
                                    error = caught;
                                    break decode;
                                }
                                int secondIndex = state.secondRow * gridWidth + state.firstColumn;
                                int pos = state.position;
                                output[pos] = alphabet[firstIndex];
                                output[pos + 1] = alphabet[secondIndex];
                            }
                        } else {
                            // Only the local position is advanced here. state.position still moves
                            // by 2 below, the same as in the grid branches.
                            output[position] = (char) (firstChar - shift);
                            position++;
                            output[position] = (char) (secondChar - shift);
                        }
                        state.position += 2;
                    }
                }
                // The mask is applied to every output character, including the odd tail and the
                // characters decoded by shift.
                for (int i = 0; i < length; i++) {
                    output[i] ^= 0x359a;
                }
                String decoded = new String(output);
                int step = decodeCounterNext + 17;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    try {
                        int unreachable = 77 / 0;
                        result[0] = decoded;
                        return;
                    } catch (Throwable caught) {
                        throw caught;
                    }
                }
                // The caller reads the decoded string from result[0]. There is no return value.
                result[0] = decoded;
                return;
            }
            // Reflection wraps failures of invoked methods, so the cause is rethrown when one
            // exists, giving the caller the helper's own exception. Otherwise the caught throwable
            // itself is rethrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow lets this checked-free method rethrow any Throwable unchanged.
            throw rethrow(thrown);
        }
    }

    // Returns the field size for getFieldSize().
    private static Object resolve(Object[] args) {
        PinCrypto curve = (PinCrypto) args[0];
        // next equals flowCounterNext + 48 modulo 128, and modulo 128 keeps parity. The 193 branch
        // is therefore taken when flowCounterNext is odd on entry. For example, 19 gives step 36
        // and next 67, which is odd, so 193 is returned.
        int step = flowCounterNext + 17;
        int current = flowCounter = step % 128;
        int parity = step % 2;
        int next = current + 31;
        flowCounterNext = next % 128;
        if ((next % 2 == 0 ? 41 : 97) == 97) {
            return 193;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The key data used by decodeString is set here once, during class initialization.
     */
    static void initKeyChars() {
        keyChar = '\u59cd';
        keyChars = new char[]{};
    }

    @Override
    public final KeyPair2 getInfinity() {
        // The counter updates do not affect the result, which is always the chain field created
        // with this instance.
        int step = flowCounterNext + 119;
        int current = flowCounter = step % 128;
        int parity = step % 2;
        ValueChain chain = this.chain;
        int next = current + 95;
        flowCounterNext = next % 128;
        int nextParity = next % 2;
        return chain;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // Each call builds a new ValueChain that holds this object and the two given values.
        ValueChain point = new ValueChain(this, x, y);
        int step = flowCounter + 111;
        flowCounterNext = step % 128;
        int parity = step % 2;
        return point;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Wraps the value in a new BinaryFieldElement2. The constructor uses this for both
        // coefficients.
        BinaryFieldElement2 element = new BinaryFieldElement2(value);
        int step = flowCounter + 83;
        flowCounterNext = step % 128;
        int parity = step % 2;
        return element;
    }

    @Override
    public final int getFieldSize() {
        // Only args[0] matters, because dispatch ignores the other three arguments. The boxed
        // result is 193, the same number passed first to super.
        return ((Integer) dispatch(new Object[]{this}, -1310402940, 1310402940,
                System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int system) {
        // Returns true only for 6, the value the constructor stores in coordinateSystem. Other
        // values return false when flowCounter + 31 is odd.
        int counter = PinCrypto.flowCounter;
        int step = counter + 117;
        flowCounterNext = step % 128;
        int parity = step % 2;
        if (system != 6) {
            counter += 31;
            flowCounterNext = counter % 128;
            if ((counter % 2 == 0 ? 1 : 0) != 1) {
                return false;
            }
            try {
                int unreachable = 10 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    @Override
    public final Context2 cloneCurve() {
        // Builds a fresh instance by running the full constructor again, so all three constants
        // are decoded anew rather than copied from this one.
        PinCrypto curve = new PinCrypto();
        int step = flowCounterNext + 55;
        flowCounter = step % 128;
        int parity = step % 2;
        return curve;
    }

    public PinCrypto() {
        super(193, 15, 0, 0);
        // Thread priorities lie between -20 and 19, so adding 20 gives 0 to 39, and the shift by 6
        // yields 0. The length is therefore 50.
        int length = 50 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        // combineMeasuredStates(0, 0) is 0, so shift is 26.
        byte shift = (byte) (26 - View.combineMeasuredStates(0, 0));
        Object[] holder = new Object[1];
        decodeString("",
                length, shift, holder);
        // The decoded string is interned and then turned into bytes. Signum 1 makes the BigInteger
        // non-negative whatever the top bit of the bytes.
        byte[] bytes = Codec.decode(((String) holder[0]).intern());
        coefficientA = fromBigInteger(new BigInteger(1, bytes));
        // The length is 50 while the key repeat timeout is below 65536 ms.
        int length1 = 50 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        // lastIndexOf on an empty string returns -1, so shift1 is 46.
        byte shift1 = (byte) (TextUtils.lastIndexOf("", '0') + 47);
        Object[] holder1 = new Object[1];
        decodeString("",
                length1, shift1, holder1);
        byte[] bytes1 = Codec.decode(((String) holder1[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, bytes1));
        // Color.green(0) is 0, so length2 is 50. shift2 is 105, because getMode(0) is 0.
        int length2 = 50 - Color.green(0);
        byte shift2 = (byte) (View.MeasureSpec.getMode(0) + 105);
        Object[] holder2 = new Object[1];
        decodeString("",
                length2, shift2, holder2);
        byte[] bytes2 = Codec.decode(((String) holder2[0]).intern());
        // order is stored directly as a BigInteger, unlike the two coefficients, which go through
        // fromBigInteger.
        order = new BigInteger(1, bytes2);
        cofactor = BigInteger.valueOf(2L);
        // Must match the value supportsCoordinateSystem accepts.
        coordinateSystem = 6;
    }

    // Builds a reflective method name from encodedBytes into result[0].
    private static void buildName(byte first, int second, int third, Object[] result) {
        // With first 0 the output has length 1. The loop then writes value once and returns before
        // it reads source. value is 116, 114 or 112 for second equal to 0, 1 or 2, and all three
        // call sites pass 0 as first.
        int value = 116 - second * 2;
        byte[] source = encodedBytes;
        int length = 1 - first * 4;
        int index = 3 - third * 4;
        byte[] out = new byte[length];
        int pos;
        if (source == null) {
            pos = 0;
            value = length + -value;
        } else {
            pos = 0;
        }
        while (true) {
            int nextPos = pos + 1;
            index++;
            out[pos] = (byte) value;
            if (nextPos == length) {
                // This String constructor takes a high byte. Each char is (0 << 8) | (byte &
                // 0xff), so each byte maps to one char from 0 to 255.
                result[0] = new String(out, 0);
                return;
            }
            // Every byte after the first is the previous value minus the next delta from source.
            byte delta = source[index];
            pos = nextPos;
            value += -delta;
        }
    }

    static void initSeed() {
        encodedBytes = new byte[]{};
        // The constants here are set once by the static initializer.
        seed = 42;
    }

    /**
     * The unchecked cast to T makes the compiler treat any Throwable as allowed, so callers can
     * write throw rethrow(e) without declaring checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
