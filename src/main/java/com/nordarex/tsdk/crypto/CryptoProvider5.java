/*
 * Describes an elliptic curve whose parent is Context2.Binary: the constructor passes 233 and 74
 * to the parent, sets coefficient a to 0 and b to 1, a cofactor of 4 and coordinate system 6, and
 * reads the order from a string decoded at run time. Points are TreeNode3 objects tied to this
 * curve, and field elements are BigIntegerHolder wrappers. decodeString turns a string into
 * characters through helper methods it looks up by reflection and keeps in ReflectionCache.cache.
 * decodeBytes builds the helper names, and initKeys and initNameBytes must run first, which the
 * static block ensures. Every method also advances the shared static counters.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class CryptoProvider5 extends Context2.Binary {
    /**
     * Source bytes for decodeBytes. initNameBytes sets this to an empty array, so decodeBytes can
     * only run with a count of 0, which never reads it.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    /**
     * Key constants set by initKeys. decodeString XORs each with 0x92f4e2a0773cbefeL and mixes the
     * results into every output character.
     */
    private static char keyChar;
    private static int keyInt;
    private static long keyLong;
    /**
     * Counters shared by all instances. Each update stores (old value + constant) % 128, so
     * starting from 0 and 1 they stay in 0..127.
     */
    private static int decodeStep;
    private static int decodeState;
    private static int callStep;
    private static int callState;
    /**
     * The point returned by getInfinity, with null coordinates. Field initializers run before the
     * rest of the constructor body, so this node is created before the coefficient and order
     * fields are set.
     */
    private TreeNode3 rootNode = new TreeNode3(this, null, null);

    static {
        // The static fields above have already been initialised to null and 0 in textual order, so
        // the byte source must be assigned here before any decodeBytes call.
        initNameBytes();
        decodeStep = 0;
        decodeState = 1;
        callStep = 0;
        callState = 1;
        // Must run before the first constructor call, because the constructor calls decodeString,
        // which reads these keys.
        initKeys();
        new BigIntegerHolder(Constants.ONE);
        int step = callStep + 19;
        callState = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public CryptoProvider5() {
        // 233 matches the constant that getFieldSize returns through computeSize.
        super(233, 74, 0, 0);
        this.coefficientA = fromBigInteger(BigInteger.valueOf(0L));
        this.coefficientB = fromBigInteger(BigInteger.valueOf(1L));
        // getMaxKeyCode is far below 65536, so the shift yields 0 and the seed is 16109.
        char seed = (char) (16109 - (KeyEvent.getMaxKeyCode() >> 16));
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // Sign of the elapsed CPU time minus 1, giving 0 once the process has used any CPU time
        // and -1 before that. decodeString adds it to the third table character.
        int shift = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1;
        Object[] out = new Object[1];
        decodeString(seed, "", "", "\0\0\0\0", shift, out);
        // The decoded String is interned before Codec.decode turns it into bytes.
        byte[] raw = Codec.decode(((String) out[0]).intern());
        // Signum 1 reads the bytes as an unsigned magnitude, so a set top bit in raw[0] does not
        // make the order negative.
        this.order = new BigInteger(1, raw);
        this.cofactor = BigInteger.valueOf(4L);
        // 6 is the only key that supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int step = callState + 85;
        callStep = step % 128;
        if ((step % 2 != 0 ? 9 : 93) != 9) {
            // The same rootNode object is returned on every call for this instance.
            return this.rootNode;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // Builds a fresh instance, which repeats the constructor's decoding instead of copying
        // this instance's fields.
        CryptoProvider5 copy = new CryptoProvider5();
        int step = callState + 19;
        callStep = step % 128;
        int parity = step % 2;
        return copy;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey left, AsnPublicKey right) {
        // The coordinates are wrapped together with this curve as given, with no check here that
        // they lie on it.
        TreeNode3 node = new TreeNode3(this, left, right);
        int step = callStep + 45;
        callState = step % 128;
        int parity = step % 2;
        return node;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger val) {
        // Wraps the value as it is; this method does not reduce it.
        BigIntegerHolder holder = new BigIntegerHolder(val);
        int step = callStep + 81;
        callState = step % 128;
        if ((step % 2 == 0 ? 68 : 29) != 68) {
            return holder;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int getFieldSize() {
        // Only args[0] is read by computeSize; the two seeds and the identity hash do not affect
        // the result of 233.
        return ((Integer) computeSize(new Object[]{this}, 306976428, -306976428,
                System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean supportsCoordinateSystem(int key) {
        int step = callState + 29;
        int next = step % 128;
        callStep = next;
        if ((step % 2 != 0 ? 26 : 35) != 26) {
            // Every key other than 6 returns false.
            if (key != 6) {
                return false;
            }
        } else {
            try {
                int trap = 44 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (key != 6) {
                return false;
            }
        }
        next += 9;
        callState = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return true;
        }
        try {
            int trap = 28 / 0;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static Object computeSize(Object[] args, int seed, int negSeed, int hash) {
        // Throws ClassCastException if args[0] is not a CryptoProvider5, even though the cast
        // instance is not otherwise used.
        CryptoProvider5 self = (CryptoProvider5) args[0];
        int step = callState + 29;
        int next = callStep = step % 128;
        int parity = step % 2;
        int step2 = next + 119;
        callState = step2 % 128;
        int parity2 = step2 % 2;
        return 233;
    }

    static void initKeys() {
        keyChar = '\u234e';
        keyLong = -7857406271031558402L;
        keyInt = 2000469758;
    }

    static void initNameBytes() {
        // Empty source, so decodeBytes reaches source[offset] only when count is above 0, and then
        // throws ArrayIndexOutOfBoundsException.
        nameBytes = new byte[]{};
        nameSeed = 133;
    }

    // Builds a short method name from the seed bytes and stores it in out[0].
    private static void decodeBytes(short count, int base, short start, Object[] out) {
        byte[] source = nameBytes;
        int length = count * 3 + 1;
        int value = base + 66;
        int offset = 4 - start * 4;
        byte[] buffer = new byte[length];
        int last = length - 1;
        int index;
        if (source == null) {
            value += offset++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            buffer[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The hibyte constructor maps each byte b to the char (b & 0xff), so this is a
                // byte-for-byte conversion with no charset involved.
                out[0] = new String(buffer, 0);
                return;
            }
            byte b = source[offset];
            offset++;
            value = b + value;
            index = nextIndex;
        }
    }

    // Decodes the data string with the key and table through reflectively resolved helpers; the result goes to out[0].
    private static void decodeString(char seed, String data, String key, String table, int shift, Object[] out) {
        try {
            int step = decodeStep + 91;
            decodeState = step % 128;
            int parity = step % 2;
            Object tableSource;
            if (table != null) {
                tableSource = table.toCharArray();
                int step2 = decodeStep + 99;
                decodeState = step2 % 128;
                int parity2 = step2 % 2;
            } else {
                tableSource = table;
            }
            char[] tableChars = (char[]) tableSource;
            char[] keyChars = (char[]) ((key != null ? 43 : 35) != 35 ? key.toCharArray() : key);
            Object dataSource;
            if (data != null) {
                int step3 = decodeStep + 119;
                decodeState = step3 % 128;
                if ((step3 % 2 == 0 ? 40 : 76) != 76) {
                    data.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                dataSource = data.toCharArray();
            } else {
                dataSource = data;
            }
            char[] dataChars = (char[]) dataSource;
            CipherCursor cursor = new CipherCursor();
            // key and table must not be null. The NullPointerException from a null argument
            // reaches the outer catch and is rethrown unchanged.
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // Requires at least one key character and at least three table characters.
            keyCopy[0] ^= seed;
            tableCopy[2] += (char) shift;
            int dataLength = dataChars.length;
            char[] result = new char[dataLength];
            cursor.position = 0;
            while (cursor.position < dataLength) {
                int loopStep = decodeState + 21;
                decodeStep = loopStep % 128;
                int loopParity = loopStep % 2;
                Throwable error;
                failure: {
                    Map cache;
                    int first;
                    int second;
                    try {
                        Object[] args = {cursor};
                        cache = ReflectionCache.cache;
                        // Each helper is resolved once and then reused from the cache under a
                        // fixed integer key, across every call and instance.
                        Object method = cache.get(353130590);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Gives 53 once uptime is positive. Color.alpha(0) is 0 and the degree
                            // conversion of 0 is 0.0, so the loader gets 53, char 0 and 1053.
                            int nameLength = 54 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                            char nameChar = (char) Color.alpha(0);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class owner = (Class) ReflectionCache.loadClass(nameLength, nameChar,
                                    1053 - (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1));
                            byte zero = (byte) 0;
                            Object[] name = new Object[1];
                            decodeBytes(zero, (byte) (zero | 0x35), zero, name);
                            method = owner.getMethod((String) name[0], Object.class);
                            cache.put(353130590, method);
                        }
                        // Used below as an index into tableCopy, so it must fall within the table
                        // length.
                        first = (Integer) ((Method) method).invoke(null, args);
                        Object[] args2 = {cursor};
                        Object method2 = cache.get(-691465544);
                        if (method2 == null) {
                            Class owner = (Class) ReflectionCache.loadClass(52 - KeyEvent.getDeadChar(0, 0),
                                    (char) (31654 - (KeyEvent.getMaxKeyCode() >> 16)),
                                    TextUtils.indexOf("", "", 0, 0) + 2113);
                            byte zero = (byte) 0;
                            Object[] name = new Object[1];
                            decodeBytes(zero, (byte) (zero | 0x34), zero, name);
                            method2 = owner.getMethod((String) name[0], Object.class);
                            cache.put(-691465544, method2);
                        }
                        // Used as an index into both keyCopy and tableCopy, so it must be valid
                        // for both arrays.
                        second = (Integer) ((Method) method2).invoke(null, args2);
                    } catch (Throwable caught) {
                        error = caught;
                        break failure;
                    }
                    // Reading position % 4 needs at least four key characters once four or more
                    // data characters are decoded. The product is at most 65535 * 32718 =
                    // 2,144,174,130, which still fits in an int.
                    int keyProduct = keyCopy[cursor.position % 4] * 32718;
                    char tableChar = tableCopy[first];
                    try {
                        Object[] args = new Object[3];
                        // Filled in the order the lookup below declares: the cursor as Object,
                        // then two ints.
                        args[2] = (int) tableChar;
                        args[1] = keyProduct;
                        args[0] = cursor;
                        Object method = cache.get(-661413683);
                        if (method == null) {
                            // Color.blue(0) is 0 and makeMeasureSpec(0, 0) is 0, so the class
                            // arguments are 40 and 1700.
                            Class owner = (Class) ReflectionCache.loadClass(40 - Color.blue(0),
                                    (char) (46272 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                                    1700 - View.MeasureSpec.makeMeasureSpec(0, 0));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, same, (byte) same, name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[3];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            method = owner.getMethod(methodName, types);
                            cache.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        error = caught;
                        break failure;
                    }
                    int secondProduct = keyCopy[second] * 32718;
                    // Reads the same index as tableChar. Nothing writes to tableCopy in between,
                    // so both values are equal.
                    char secondTableChar = tableCopy[first];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) secondTableChar;
                        args[0] = secondProduct;
                        Object method = cache.get(902311227);
                        if (method == null) {
                            // lastIndexOf on an empty string gives -1 and getSize(0) gives 0, so
                            // the arguments are 49 and 2982.
                            Class owner = (Class) ReflectionCache.loadClass(48
                                    - TextUtils.lastIndexOf("", '0'), (char) (ViewConfiguration.getEdgeSlop() >> 16),
                                    2982 - View.MeasureSpec.getSize(0));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeBytes(zero, one, (byte) (one - 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[2];
                            types[1] = types[0] = int.class;
                            method = owner.getMethod(methodName, types);
                            cache.put(902311227, method);
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        error = caught;
                        break failure;
                    }
                    // The table changes as decoding proceeds, so later positions depend on every
                    // earlier one, and the loop order cannot change.
                    tableCopy[second] = mixed;
                    // The value left in the cursor after the helpers ran replaces the key
                    // character at second.
                    char current = keyCopy[second] = cursor.value;
                    int position = cursor.position;
                    // The long XOR is narrowed to char, so only the low 16 bits reach the result.
                    result[position] = (char) (int) (current ^ dataChars[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                    // The helpers read the cursor, so the position has to advance here, after all
                    // of them have run for this character.
                    cursor.position = position + 1;
                    continue;
                }
                // Reflective calls wrap helper exceptions, so the cause is unwrapped to surface
                // the helper's own exception.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            // Lets any Throwable, checked ones included, leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * The unchecked cast to T makes the compiler accept rethrowing a checked throwable. The
     * RuntimeException return type lets callers write throw rethrow(e), although the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
