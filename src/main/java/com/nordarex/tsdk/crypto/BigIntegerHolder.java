/*
 * Represents one field element as an array of long words and delegates every arithmetic step to
 * NativeDispatch and FieldOps through fixed key pairs. Most operations allocate a fresh word
 * array, have FieldOps fill it from this element's words (and the operand's), and wrap it in a new
 * holder, so the shown methods never write to an existing words array. Four operations (equality,
 * conversion to BigInteger, division and sqrt) go through the static dispatch method, which picks
 * the case from the sum of its first two keys. Every method also advances the static counters
 * stateA and stateB modulo 128, which all instances share without locking. The BigInteger
 * constructor rejects out-of-range input, and decodeChars builds the exception message from static
 * tables using reflectively found helpers.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Concrete element type used wherever an AsnPublicKey operand is expected; the operand-taking
 * methods below cast their arguments to BigIntegerHolder, so mixing in another AsnPublicKey
 * subtype raises ClassCastException.
 */
public final class BigIntegerHolder extends AsnPublicKey.BinaryElement {
    /**
     * Byte table read by decodeString while it assembles method names; set by initStrings, which
     * the static initializer runs first.
     */
    private static byte[] stringData;
    private static int stringDataKey;
    /**
     * Short table read backwards by decodeChars when its byte path is not taken.
     */
    private static short[] shorts;
    /**
     * Step counters used only inside decodeChars; each step adds a constant and keeps the
     * remainder modulo 128.
     */
    private static int opIndex;
    private static int opNext;
    /**
     * Counters shared by all instances: nearly every method sets one of them to (the other plus a
     * constant) % 128, for example stateA 0 plus 119 gives stateB 119.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Seeds passed to the reflective helpers in decodeChars and XOR-combined with a long constant
     * there.
     */
    private static int keyA;
    private static int keyB;
    private static int keyC;
    /**
     * Byte table that decodeChars reads from the end toward the start when its byte path is
     * chosen.
     */
    private static byte[] encoded;

    /**
     * Words of this element; the private constructor stores the given array as is, so whoever
     * builds a holder must not reuse that array.
     */
    private long[] words;

    static {
        // Must run before any code that reaches decodeString, since that method reads stringData.
        initStrings();
        opIndex = 0;
        opNext = 1;
        stateA = 0;
        stateB = 1;
        keyA = 577042113;
        keyB = 71961144;
        keyC = 1268061116;
        encoded = new byte[]{};
    }

    // Selects the operation from the two call keys and runs it on the packed arguments.
    public static Object dispatch(Object[] args, int key, int seed, int callSite) {
        int notSeed = ~seed;
        int notCallSite = ~callSite;
        // Expanding the bitwise terms for each bit combination shows the selector always equals
        // key + seed, with callSite having no effect; equals passes 1548191596 and -1548191593,
        // which sum to 3.
        int selector = key * 50 + seed * -97 + (~(notSeed | notCallSite) | ~(notSeed | key)) * 98
                + (~(notCallSite | ~key) | notSeed | ~(key | callSite)) * -49
                + (~(key | seed) | ~(callSite | notSeed)) * 49;
        Object result;
        // Sum 1 divides, 2 converts to BigInteger, 3 compares, and any other sum (sqrt passes a
        // pair summing to 0) goes to wrap.
        if (selector != 1) {
            if (selector != 2) {
                if (selector != 3) {
                    result = wrap(args);
                } else {
                    // Case 3 expects args[0] to be a holder and args[1] any object, as passed by
                    // equals.
                    BigIntegerHolder self = (BigIntegerHolder) args[0];
                    Object other = args[1];
                    if ((other == self ? 0 : 1) != 0) {
                        // A holder operand is compared by NativeDispatch on both word arrays, and
                        // its Boolean result is returned boxed.
                        if ((!(other instanceof BigIntegerHolder) ? 32 : 27) == 27) {
                            BigIntegerHolder that = (BigIntegerHolder) other;
                            return ((Boolean) NativeDispatch.dispatch(new Object[]{self.words,
                                    that.words}, -836618817, 836618840, (int) System.currentTimeMillis()))
                                    .booleanValue();
                        }
                        // Reached when the operand is not a holder; only the shared counters
                        // change before the false result below.
                        int current = stateA;
                        int next = current + 119;
                        stateB = next % 128;
                        int parity = next % 2;
                        int next2 = current + 11;
                        stateB = next2 % 128;
                        int parity2 = next2 % 2;
                    } else {
                        int next = stateA + 53;
                        stateB = next % 128;
                        if ((next % 2 == 0 ? 51 : 13) == 13) {
                            return Boolean.TRUE;
                        }
                    }
                    // Non-holder operands end here with false.
                    result = Boolean.FALSE;
                }
            } else {
                // Sum 2, reached from toBigInteger().
                result = toBigInteger(args);
            }
        } else {
            // Sum 1, reached from divide.
            result = combineOp(args);
        }
        return result;
    }

    /**
     * Builds a string into out[0] from either the encoded bytes or the shorts table, using three
     * helper methods found by reflection and cached in ClassLookup.cache under fixed integer keys;
     * every failure is rethrown unchecked.
     */
    private static void decodeChars(byte b, int offset, int start, int length, short key, Object[] out) {
        try {
            // The helper invoked further down receives this state object, so index, current,
            // previous and counter travel between it and the loop here.
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int seedB = keyB;
            Throwable failure;
            // Any reflective failure breaks out of this labeled block to the unwrapping code after
            // it, instead of returning a partial string.
            decode: {
                int count;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = seedB;
                    callArgs[0] = offset;
                    Map cache = ClassLookup.cache;
                    // The Method is looked up only on the first call and then reused from the
                    // shared cache under this key; the later lookup that also uses this key relies
                    // on the same entry.
                    Object method = cache.get(1450409688);
                    if (method == null) {
                        // MeasureSpec.getMode(0) returns 0, so the lookup receives 67 and 829; a
                        // positive uptime makes the char argument 38944.
                        int nameLength = View.MeasureSpec.getMode(0) + 67;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class lookedUp = (Class) ClassLookup.lookup(nameLength,
                                (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 38943),
                                View.MeasureSpec.getMode(0) + 829);
                        byte level = (byte) 1;
                        byte size = (byte) (level - 1);
                        Object[] nameOut = new Object[1];
                        // Produces the method name from stringData; the class comes from
                        // ClassLookup and the parameter list is two ints.
                        decodeString(level, size, (byte) (size - 1), nameOut);
                        String name = (String) nameOut[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = lookedUp.getMethod(name, types);
                        cache.put(1450409688, method);
                    }
                    // The helper gets offset and keyB, and its int result decides below which
                    // table the characters come from.
                    count = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                int useBytes;
                // A count of -1 selects the byte-table path; any other value keeps the shorts
                // table and is used as the count itself.
                if (count == -1) {
                    useBytes = 1;
                } else {
                    useBytes = 0;
                }
                if ((useBytes != 0 ? 1 : 0) == 1) {
                    // Copies the encoded table through the helper cached under 41066018,
                    // converting one byte per call into a new array.
                    byte[] source = encoded;
                    if (source != null) {
                        int sourceLength = source.length;
                        byte[] decoded = new byte[sourceLength];
                        int pos = 0;
                        while (pos < sourceLength) {
                            int next = opNext + 29;
                            opIndex = next % 128;
                            if (next % 2 != 0) {
                                byte value = source[pos];
                                byte converted;
                                try {
                                    Object[] callArgs = {(int) value};
                                    Map cache = ClassLookup.cache;
                                    Object method = cache.get(41066018);
                                    if (method == null) {
                                        Class lookedUp = (Class) ClassLookup.lookup(ExpandableListView.getPackedPositionChild(0L)
                                                + 28,
                                                (char) (52538 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2165);
                                        byte level = (byte) 0;
                                        byte size = (byte) level;
                                        Object[] nameOut = new Object[1];
                                        decodeString(level, size, (byte) (size - 1), nameOut);
                                        method = lookedUp.getMethod((String) nameOut[0], int.class);
                                        cache.put(41066018, method);
                                    }
                                    // The boxed Byte from the helper is unboxed into the copy at
                                    // the same position.
                                    converted = (Byte) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                decoded[pos] = converted;
                                pos <<= 0;
                            } else {
                                byte value = source[pos];
                                byte converted;
                                try {
                                    Object[] callArgs = {(int) value};
                                    Map cache = ClassLookup.cache;
                                    Object method = cache.get(41066018);
                                    if (method == null) {
                                        int nameLength = ExpandableListView.getPackedPositionGroup(0L) + 27;
                                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        Class lookedUp = (Class) ClassLookup.lookup(nameLength,
                                                (char) (52539
                                                - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                                Gravity.getAbsoluteGravity(0, 0) + 2165);
                                        byte level = (byte) 0;
                                        byte size = (byte) level;
                                        Object[] nameOut = new Object[1];
                                        decodeString(level, size, (byte) (size - 1), nameOut);
                                        method = lookedUp.getMethod((String) nameOut[0], int.class);
                                        cache.put(41066018, method);
                                    }
                                    converted = (Byte) ((Method) method).invoke(null, callArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                decoded[pos] = converted;
                                // Advances to the next byte; the loop ends once every position is
                                // filled.
                                pos++;
                            }
                        }
                        // Later steps in this branch read from this converted copy.
                        source = decoded;
                    }
                    // With a table present, the character count is read from it at an index the
                    // helper computes from length and keyA.
                    if ((source != null ? 89 : 98) != 98) {
                        byte[] table = encoded;
                        int seedA = keyA;
                        int tableIndex;
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = seedA;
                            callArgs[0] = length;
                            Map cache = ClassLookup.cache;
                            Object method = cache.get(1450409688);
                            if (method == null) {
                                int nameLength = KeyEvent.keyCodeFromString("") + 67;
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class lookedUp = (Class) ClassLookup.lookup(nameLength,
                                        (char) (38944 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                                        829 - View.MeasureSpec.getMode(0));
                                byte level = (byte) 1;
                                byte size = (byte) (level - 1);
                                Object[] nameOut = new Object[1];
                                decodeString(level, size, (byte) (size - 1), nameOut);
                                String name = (String) nameOut[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = lookedUp.getMethod(name, types);
                                cache.put(1450409688, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        // Casting to int keeps the low 32 bits of each XOR with the long constant,
                        // and the byte cast then keeps only the low 8 bits, so the count is a
                        // signed byte sum.
                        count = (byte) ((byte) (int) (table[tableIndex] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyB ^ 0xf0a445a3044a0a79L));
                    } else {
                        // Without the table, the count is read from the shorts table at length
                        // plus the XOR-derived offset, as a signed short sum.
                        count = (short) ((short) (int) (shorts[length
                                + (int) (keyA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A count of zero or below skips all appends, so out[0] receives an empty string.
                if (count > 0) {
                    int next = opNext + 105;
                    int nextIndex = next % 128;
                    opIndex = nextIndex;
                    int startIndex;
                    int extra;
                    // The start index depends on the parity of the step counter; the byte path
                    // adds one to it below.
                    position: {
                        if (next % 2 != 0) {
                            startIndex = length - count >>> 3 << (int) (keyA % -1106683041972352391L);
                            if (useBytes == 0) {
                                extra = 0;
                                break position;
                            }
                        } else {
                            startIndex = length + count - 2 + (int) (keyA ^ 0xf0a445a3044a0a79L);
                            if (useBytes == 0) {
                                extra = 0;
                                break position;
                            }
                        }
                        nextIndex += 43;
                        opNext = nextIndex % 128;
                        int parity = nextIndex % 2;
                        extra = 1;
                    }
                    // The decoding loop walks from this index downward.
                    state.index = startIndex + extra;
                    int seedC = keyC;
                    Object appended;
                    try {
                        // The helper receives the state, start, keyC and the builder in this order
                        // and returns the builder, which then gets the first character.
                        Object[] callArgs = new Object[4];
                        callArgs[3] = builder;
                        callArgs[2] = seedC;
                        callArgs[1] = start;
                        callArgs[0] = state;
                        Map cache = ClassLookup.cache;
                        Object method = cache.get(1865008631);
                        if (method == null) {
                            Class lookedUp = (Class) ClassLookup.lookup(TextUtils.indexOf("", '0', 0) + 42,
                                    (char) (android.os.Process.myTid() >> 22), 230 - AndroidCharacter.getMirror('0'));
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = lookedUp.getMethod("", types);
                            cache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, callArgs);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // Each later character is built on the one before, so previous must be set
                    // before the loop.
                    state.previous = state.current;
                    // XORs every table byte with the long constant, keeping the low 8 bits, into a
                    // new array; the loop below still reads the encoded field itself, not this
                    // copy.
                    byte[] table = encoded;
                    if (table != null) {
                        int next2 = opIndex + 53;
                        opNext = next2 % 128;
                        int tableLength;
                        byte[] decoded;
                        if (next2 % 2 == 0) {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                        } else {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                        }
                        for (int pos = 0; (pos < tableLength ? 0 : 1) == 0; pos++) {
                            decoded[pos] = (byte) (int) (table[pos] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    int counter;
                    int fromBytes;
                    // Chooses between encoded and shorts for the loop; without a table the shorts
                    // path is the only option.
                    if ((table != null ? 29 : 5) == 29) {
                        int next3 = opIndex + 9;
                        opNext = next3 % 128;
                        if (next3 % 2 != 0) {
                            counter = 1;
                            fromBytes = 1;
                        } else {
                            counter = 1;
                            fromBytes = 0;
                        }
                    } else {
                        counter = 1;
                        fromBytes = 0;
                    }
                    // The first character is already appended, so the loop runs for counters 1 to
                    // count-1; with count 3 it appends two more, giving three characters in total.
                    while (true) {
                        state.counter = counter;
                        if (state.counter >= count) {
                            break;
                        }
                        if (fromBytes != 0) {
                            // The index falls by one per character, so the table is consumed from
                            // the start index toward position zero.
                            byte value = (byte) (int) (encoded[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((value + key) ^ b),
                            // truncated to 16 bits; with previous 65 and a mixed term of 1, the
                            // new character is 66.
                            state.current = (char) (state.previous + ((byte) (value + key) ^ b));
                        } else {
                            short value = (short) (int) (shorts[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + key) ^ b));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        counter = state.counter + 1;
                    }
                }
                // The result goes through the out array because the method returns void.
                out[0] = builder.toString();
                return;
            }
            // Method.invoke wraps the helper's own exception, so its cause is rethrown when there
            // is one, else the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Lets checked exceptions leave this method, which declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Case 2 of dispatch: converts the words to a BigInteger through one NativeDispatch call with
     * a fixed key pair.
     */
    private static Object toBigInteger(Object[] args) {
        BigIntegerHolder self = (BigIntegerHolder) args[0];
        int next = stateA + 77;
        stateB = next % 128;
        int branch = next % 2 == 0 ? 68 : 4;
        // The same NativeDispatch call is made on either parity branch.
        long[] words = self.words;
        BigInteger integer;
        if (branch != 4) {
            integer = (BigInteger) NativeDispatch.dispatch(new Object[]{words}, -1943447353, 1943447358,
                    (int) System.currentTimeMillis());
            try {
                int unused = 5 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            integer = (BigInteger) NativeDispatch.dispatch(new Object[]{words}, -1943447353, 1943447358,
                    (int) System.currentTimeMillis());
        }
        int next2 = stateB + 117;
        stateA = next2 % 128;
        int parity = next2 % 2;
        return integer;
    }

    /**
     * Case 1 of dispatch: division computed as the dividend multiplied by the inverse of the
     * divisor.
     */
    private static Object combineOp(Object[] args) {
        AsnPublicKey dividend = (BigIntegerHolder) args[0];
        AsnPublicKey divisor = (AsnPublicKey) args[1];
        int next = stateB + 97;
        stateA = next % 128;
        int branch = next % 2 != 0 ? 0 : 1;
        // invert runs first on the divisor, and multiply then casts that result back to a holder,
        // so the divisor must be a BigIntegerHolder too.
        AsnPublicKey result = dividend.multiply(divisor.invert());
        if (branch == 0) {
            try {
                int unused = 37 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Default case of dispatch, reached from sqrt: FieldOps fills a fresh array from this
     * element's words and the result is wrapped in a new holder.
     */
    private static Object wrap(Object[] args) {
        BigIntegerHolder self = (BigIntegerHolder) args[0];
        // Allocates the result array through the empty-argument NativeDispatch call that every
        // single-result operation here uses.
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{self.words, result}, 1353052353, -1353052341,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateA + 17;
        stateB = next % 128;
        if ((next % 2 != 0 ? 94 : 2) == 94) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hashes the words with ArrayHashes and XORs in a fixed constant; whether the count argument
     * is 3 or 4 depends on the parity of the shared counter.
     */
    @Override
    public final int hashCode() {
        int next = stateB + 67;
        stateA = next % 128;
        return ((next % 2 != 0 ? 0 : 1) != 0 ? ArrayHashes.hash(words, 4)
                : ArrayHashes.hash(words, 3)) ^ 0x238dda;
    }

    /**
     * Routes through dispatch, where the keys sum to 3, so the case compares the word arrays of
     * the two holders.
     */
    @Override
    public final boolean equals(Object other) {
        return (Boolean) dispatch(new Object[]{this, other}, 1548191596, -1548191593,
                System.identityHashCode(this));
    }

    /**
     * Produces a new holder whose words FieldOps derives from this element's words; this element
     * is left unchanged.
     */
    @Override
    public final AsnPublicKey addOne() {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, result}, 1026146918, -1026146901,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 91;
        stateA = next % 128;
        if ((next % 2 != 0 ? 22 : 9) != 22) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * FieldOps writes the result for this element into a fresh array; combineOp uses this result
     * as the divisor's inverse.
     */
    @Override
    public final AsnPublicKey invert() {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, result}, 423033703, -423033694,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 83;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            int unused = 48 / 0;
            return element;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the int that FieldOps computes from the words alone; no new holder is made.
     */
    @Override
    public final int trace() {
        int next = stateA + 61;
        stateB = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            return ((Integer) FieldOps.dispatch(new Object[]{words}, 2002453127,
                    -2002453113, (int) System.currentTimeMillis())).intValue();
        }
        ((Integer) FieldOps.dispatch(new Object[]{words}, 2002453127, -2002453113,
                (int) System.currentTimeMillis())).intValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns true after advancing both shared counters.
     */
    @Override
    public final boolean hasFastTrace() {
        int next = stateB + 83;
        int current = stateA = next % 128;
        int parity = next % 2;
        int next2 = current + 101;
        stateB = next2 % 128;
        if ((next2 % 2 == 0 ? 1 : 0) != 0) {
            try {
                int unused = 40 / 0;
                return true;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    /**
     * Same fresh-array pattern as the other single-operand methods, with its own FieldOps key
     * pair.
     */
    @Override
    public final AsnPublicKey square() {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, result}, 1329044798, -1329044782,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateA + 57;
        stateB = next % 128;
        if ((next % 2 == 0 ? 9 : 78) != 78) {
            try {
                int unused = 86 / 0;
                return element;
            } catch (Throwable e) {
                throw e;
            }
        }
        return element;
    }

    /**
     * Takes an extra int count that FieldOps receives next to the words.
     */
    @Override
    public final AsnPublicKey squarePow(int power) {
        // A count of zero or below returns this same instance without calling FieldOps.
        if ((power <= 0 ? 0 : 1) != 0) {
            long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                    (int) System.currentTimeMillis());
            // The power is passed both inside the argument array and as the final call argument.
            FieldOps.dispatch(new Object[]{words, Integer.valueOf(power), result}, 125942215,
                    -125942207, power);
            BigIntegerHolder element = new BigIntegerHolder(result);
            int next = stateB + 33;
            stateA = next % 128;
            if (next % 2 == 0) {
                return element;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = stateB + 99;
        stateA = next % 128;
        if ((next % 2 != 0 ? 5 : 87) == 5) {
            try {
                int unused = 70 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Combines this element with the product of x and y; both operands must be holders because
     * their words are read directly.
     */
    @Override
    public final AsnPublicKey squarePlusProduct(AsnPublicKey x, AsnPublicKey y) {
        long[] own = this.words;
        long[] first = ((BigIntegerHolder) x).words;
        long[] second = ((BigIntegerHolder) y).words;
        // The scratch array comes from a different NativeDispatch key pair than the result array,
        // and it is passed to both FieldOps calls that follow.
        long[] product = (long[]) NativeDispatch.dispatch(new Object[0], 1502832219, -1502832197,
                (int) System.currentTimeMillis());
        // Called first with this element's words and the scratch array; the next call passes the
        // same scratch array with x and y, so their order matters.
        FieldOps.dispatch(new Object[]{own, product}, 837693093, -837693090,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{first, second, product}, 1627808201,
                -1627808183, (int) System.currentTimeMillis());
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        // Only this last call writes the result array, from the filled scratch array.
        FieldOps.dispatch(new Object[]{product, result}, -2089969252, 2089969267,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 103;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Goes through dispatch with keys that sum to 0, which selects the wrap case.
     */
    @Override
    public final AsnPublicKey sqrt() {
        return (AsnPublicKey) dispatch(new Object[]{this}, -232559923, 232559923, System.identityHashCode(this));
    }

    /**
     * Returns this same instance, so the caller gets the element it started with.
     */
    @Override
    public final AsnPublicKey negate() {
        int current = stateA;
        int next = current + 27;
        stateB = next % 128;
        int parity = next % 2;
        int next2 = current + 53;
        stateB = next2 % 128;
        int parity2 = next2 % 2;
        return this;
    }

    /**
     * The keys sum to 1, so dispatch runs combineOp with this as dividend and other as divisor.
     */
    @Override
    public final AsnPublicKey divide(AsnPublicKey other) {
        return (AsnPublicKey) dispatch(new Object[]{this, other}, 515404783, -515404782,
                System.identityHashCode(this));
    }

    /**
     * Puts the product of this and x and the product of y and z into one scratch array, then has
     * FieldOps turn it into a fresh result; all three operands must be holders.
     */
    @Override
    public final AsnPublicKey multiplyPlusProduct(AsnPublicKey x, AsnPublicKey y, AsnPublicKey z) {
        long[] own = this.words;
        long[] first = ((BigIntegerHolder) x).words;
        long[] second = ((BigIntegerHolder) y).words;
        long[] third = ((BigIntegerHolder) z).words;
        long[] product = (long[]) NativeDispatch.dispatch(new Object[0], 1502832219, -1502832197,
                (int) System.currentTimeMillis());
        // Uses the same FieldOps key pair as the second step of squarePlusProduct, and both pairs
        // here target the same scratch array.
        FieldOps.dispatch(new Object[]{own, first, product}, 1627808201,
                -1627808183, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{second, third, product}, 1627808201,
                -1627808183, (int) System.currentTimeMillis());
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{product, result}, -2089969252, 2089969267,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 111;
        stateA = next % 128;
        int parity = next % 2;
        return element;
    }

    /**
     * Gives the same result as multiplyPlusProduct with the same operands; only the counter
     * updates differ.
     */
    @Override
    public final AsnPublicKey multiplyMinusProduct(AsnPublicKey x, AsnPublicKey y, AsnPublicKey z) {
        int next = stateA + 1;
        stateB = next % 128;
        int parity = next % 2;
        AsnPublicKey result = multiplyPlusProduct(x, y, z);
        int next2 = stateB + 65;
        stateA = next2 % 128;
        if ((next2 % 2 != 0 ? 85 : 10) != 10) {
            try {
                int unused = 29 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * FieldOps receives both word arrays plus a fresh result array; other must be a holder.
     */
    @Override
    public final AsnPublicKey multiply(AsnPublicKey other) {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, ((BigIntegerHolder) other).words, result},
                -154225206, 154225219, (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateA + 75;
        stateB = next % 128;
        if ((next % 2 == 0 ? 46 : 71) != 46) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Delegates to add, so subtract(x) and add(x) return equal results.
     */
    @Override
    public final AsnPublicKey subtract(AsnPublicKey other) {
        int next = stateA + 115;
        stateB = next % 128;
        int parity = next % 2;
        AsnPublicKey result = add(other);
        int next2 = stateA + 93;
        stateB = next2 % 128;
        int parity2 = next2 % 2;
        return result;
    }

    /**
     * Single-operand fresh-array pattern with its own FieldOps key pair.
     */
    @Override
    public final AsnPublicKey halfTrace() {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, result}, -1211735912, 1211735917,
                (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 89;
        stateA = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 1) {
            return element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * FieldOps receives both word arrays and a fresh result array, whose key pair sums to 0; other
     * must be a holder.
     */
    @Override
    public final AsnPublicKey add(AsnPublicKey other) {
        long[] result = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[]{words, ((BigIntegerHolder) other).words, result},
                1282540661, -1282540661, (int) System.currentTimeMillis());
        BigIntegerHolder element = new BigIntegerHolder(result);
        int next = stateB + 121;
        stateA = next % 128;
        int parity = next % 2;
        return element;
    }

    /**
     * Returns 233, the same bound the BigInteger constructor enforces, when stateA + 115 is odd,
     * and 8311 when it is even.
     */
    @Override
    public final int getFieldSize() {
        int current = stateA;
        int next = current + 115;
        stateB = next % 128;
        int size = (next % 2 == 0 ? 49 : 85) != 85 ? 8311 : 233;
        current += 37;
        stateB = current % 128;
        int parity = current % 2;
        return size;
    }

    /**
     * The keys sum to 2, so dispatch runs the static toBigInteger case on this holder.
     */
    @Override
    public final BigInteger toBigInteger() {
        return (BigInteger) dispatch(new Object[]{this}, 859477770, -859477768,
                System.identityHashCode(this));
    }

    /**
     * When stateA + 23 is odd, the answer is whether the lowest bit of words[0] is set.
     */
    @Override
    public final boolean testBitZero() {
        int current = stateA;
        int next = current + 23;
        stateB = next % 128;
        if ((next % 2 == 0 ? 65 : 20) != 65 ? ((words[0] & 1L) != 0L ? 21 : 80) != 80
                : words[1] % 0L != 1L) {
            return true;
        }
        current += 27;
        stateB = current % 128;
        int parity = current % 2;
        return false;
    }

    /**
     * The Boolean comes from NativeDispatch applied to the words with a fixed key pair.
     */
    @Override
    public final boolean isOne() {
        int next = stateB + 87;
        stateA = next % 128;
        int parity = next % 2;
        boolean result = (Boolean) NativeDispatch.dispatch(new Object[]{words}, 829405843, -829405814,
                (int) System.currentTimeMillis());
        int next2 = stateA + 87;
        stateB = next2 % 128;
        if ((next2 % 2 == 0 ? 1 : 0) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Like isOne, the Boolean comes from NativeDispatch, with a different key pair.
     */
    @Override
    public final boolean isZero() {
        int next = stateA + 29;
        stateB = next % 128;
        if ((next % 2 == 0 ? 81 : 39) == 39) {
            return (Boolean) NativeDispatch.dispatch(new Object[]{words}, 1919727432, -1919727407,
                    (int) System.currentTimeMillis());
        }
        ((Boolean) NativeDispatch.dispatch(new Object[]{words}, 1919727432, -1919727407,
                (int) System.currentTimeMillis())).booleanValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Used by every operation that returns a new element; the array is kept without a copy.
     */
    private BigIntegerHolder(long[] words) {
        this.words = words;
    }

    /**
     * Starts from the array produced by the same allocation call used for operation results.
     */
    public BigIntegerHolder() {
        words = (long[]) NativeDispatch.dispatch(new Object[0], 1669404140, -1669404124,
                (int) System.currentTimeMillis());
    }

    /**
     * Accepts only a non-null, non-negative value of at most 233 bits, which FieldOps converts
     * into words; anything else throws IllegalArgumentException.
     */
    public BigIntegerHolder(BigInteger integer) {
        if (integer != null && integer.signum() >= 0 && integer.bitLength() <= 233) {
            words = (long[]) FieldOps.dispatch(new Object[]{integer}, -973792127,
                    973792131, (int) System.currentTimeMillis());
            return;
        }
        // Each argument mixes a platform call with constants; TextUtils.indexOf on two empty
        // strings returns 0, so mask is 77.
        byte mask = (byte) (TextUtils.indexOf("", "", 0) + 77);
        int offset = TextUtils.lastIndexOf("", '0', 0) - 65;
        int start = (android.os.Process.myTid() >> 22) - 1340021069;
        int position = (byte) KeyEvent.getModifierMetaStateMask() - 640613559;
        short delta = (short) Color.alpha(0);
        Object[] out;
        Object[] holder = out = new Object[1];
        decodeChars(mask, offset, start, position, delta, out);
        // The message comes from decodeChars through the single-slot array and is interned before
        // use.
        String message = ((String) holder[0]).intern();
        throw new IllegalArgumentException(message);
    }

    /**
     * Builds size = length * 4 + 1 bytes as a running value, starting from 105 - level * 3 and
     * subtracting one stringData entry per step; the entries read begin after offset + 4.
     */
    private static void decodeString(int level, short length, int offset, Object[] out) {
        int position = offset + 4;
        int size = length * 4 + 1;
        int value = 105 - level * 3;
        byte[] data = stringData;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int index;
        // Without a table, the start value is folded with the position instead.
        if (data == null) {
            value = -value + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            decoded[index] = (byte) value;
            if (index == last) {
                // The String(byte[], int) constructor gives each char a zero high byte and the
                // byte as its low 8 bits.
                out[0] = new String(decoded, 0);
                return;
            }
            // The step is read only after the last byte is checked, so a size of 1 reads no table
            // entry.
            byte step = data[position];
            index++;
            value = -step + value;
        }
    }

    /**
     * Called from the static initializer so that stringData is set before decodeString can run.
     */
    static void initStrings() {
        stringData = new byte[]{};
        stringDataKey = 202;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked exceptions pass through unchecked, and the
        // RuntimeException return type lets callers write throw rethrow(x) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
