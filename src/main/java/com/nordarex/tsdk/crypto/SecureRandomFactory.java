/*
 * Defines a field-and-point generator whose constructor hands the static modulus to the
 * superclass, then fills the inherited coefficientA, coefficientB, order and cofactor fields from
 * decoded strings, and fixes the coordinate system to 2. The static initializer must run first: it
 * sets the lookup table, the XOR key and modulus, which the constructor and decodeString read.
 * Field values are made by wrapping BigIntegers or int arrays in RandomWrapper, and points by
 * FieldElementHolder. Each decoded constant passes through decodeString, which calls helper
 * methods found by reflection and cached in MethodCache.methods.
 */
package com.nordarex.tsdk.crypto;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class SecureRandomFactory extends Context2.Generator {
    private static BigInteger modulus;
    
    // Returns the bit length of the modulus, boxed.
    public static Object dispatch(Object[] args, int code, int inverse, int hash) { return computeBitLength(args); }
    
    /**
     * Field initializers run after super(modulus) returns and before the constructor body, so each
     * instance gets its own holder with null coordinates, and getInfinity returns that same object
     * every time.
     */
    private FieldElementHolder pair = new FieldElementHolder(this, null, null);
    
    public SecureRandomFactory() {
        super(modulus);

        Object[] decodedModulus = new Object[1];
        decodeString("", 58511, decodedModulus);
        // Each decoded string is turned into bytes by Codec.decode and read as a non-negative
        // BigInteger (signum 1), so a high first byte cannot make it negative.
        this.coefficientA = fromBigInteger(new BigInteger(1, Codec.decode(((String) decodedModulus[0]).intern())));
        Object[] decodedExponent = new Object[1];
        decodeString("", 22159, decodedExponent);
        this.coefficientB = fromBigInteger(new BigInteger(1, Codec.decode(((String) decodedExponent[0]).intern())));
        Object[] decodedValue = new Object[1];
        decodeString("", 62119, decodedValue);
        this.order = new BigInteger(1, Codec.decode(((String) decodedValue[0]).intern()));
        this.cofactor = BigInteger.valueOf(1L);
        
        // Must stay in step with supportsCoordinateSystem, which accepts only mode 2.
        coordinateSystem = 2;
    }
    
    @Override
    public final Context2 cloneCurve() { return new SecureRandomFactory(); }

    @Override
    public final boolean supportsCoordinateSystem(int mode) { return mode == 2; }
    
    /**
     * The cast of o[0] throws ClassCastException for a foreign argument, even though the result
     * depends only on the static modulus.
     */
    private static Object computeBitLength(Object[] o) { final SecureRandomFactory self = (SecureRandomFactory)o[0]; return modulus.bitLength();   }
    
    @Override
    public final int getFieldSize() { return (int)dispatch(new Object[] { this }, -395028580, 395028580, System.identityHashCode(this)); }

    private static int tableLength;
    private static byte[] nameTable;
    
    static {
        initLookup();
        initXorKey();
        // Must be assigned before any constructor runs, because super(modulus) reads this static
        // field.
        modulus = RandomWrapper.modulus;
        new RandomWrapper(StateCodes.STATE_1);
    }

    // Builds a reflective method name from the lookup table.
    private static void buildLookupName(byte lengthCode, byte baseOffset, int startIndex, Object[] result) {
        // With lengthCode 0, length is 1, so the loop writes one byte and returns before reading
        // the table; this is why the empty nameTable causes no out-of-bounds read.
        int i = startIndex + 4;
        int length = 1 - lengthCode * 4;
        // The first byte is 98 minus baseOffset, so the calls with baseOffset 0 and 1 yield
        // different one-character names.
        int j = 98 - baseOffset;
        byte[] table = nameTable;
        byte[] value = new byte[length];
        int last = length - 1;
        int n = 0;
        if (table == null) {
            j = last - j;
        }
        while (true) {
            i++;
            value[n] = (byte) j;
            if (n == last) {
                // The hibyte argument 0 maps each byte to a char with a zero high byte.
                result[0] = new String(value, 0);
                return;
            }
            n++;
            j -= table[i];
        }
    }
    
    private static void decodeString(String s, int seed, Object[] result) {
        try {
            char[] chars = s != null ? s.toCharArray() : null;
            DecodeState state = new DecodeState();
            state.seed = seed;
            // A null s leaves chars null, so this line throws NullPointerException, which the
            // outer handler rethrows unchanged.
            int length = chars.length;
            long[] values = new long[length];
            try {
                // The reflected helpers mix each character and advance state.index.
                state.index = 0;
                // The loop relies on the reflected advance method to increase state.index; without
                // that it never ends.
                while (state.index < chars.length) {
                    int index = state.index;
                    char c = chars[index];
                    Map cache = MethodCache.methods;
                    // The Method is looked up once and kept in the shared cache under this key, so
                    // later characters and later calls skip reflection.
                    Object mix = cache.get(-948056705);
                    if (mix == null) {
                        Class helper = (Class) MethodCache.loadClass(69, (char) 32226, 934);
                        Object[] name = new Object[1];
                        buildLookupName((byte) 0, (byte) 1, (byte) -1, name);
                        mix = helper.getMethod((String) name[0], int.class, Object.class, Object.class);
                        cache.put(-948056705, mix);
                    }
                    long value = (Long) ((Method) mix).invoke(null, new Object[] { (int) c, state, state });
                    // The mask is the XOR of two constants, so it is the same for every character.
                    values[index] = value ^ (xorKey ^ 0x34278295192ff578L);
                    Object advance = cache.get(-1317872680);
                    if (advance == null) {
                        Class helper = (Class) MethodCache.loadClass(46, (char) 43184, 1106);
                        Object[] name = new Object[1];
                        buildLookupName((byte) 0, (byte) 0, (byte) -1, name);
                        advance = helper.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, advance);
                    }
                    ((Method) advance).invoke(null, new Object[] { state, state });
                }

                char[] r = new char[length];
                state.index = 0;
                // Second pass: each long is narrowed to its low 16 bits, while state keeps
                // advancing through the same helper.
                while (state.index < chars.length) {
                    int index = state.index;
                    r[index] = (char) values[index];
                    Map cache = MethodCache.methods;
                    Object advance = cache.get(-1317872680);
                    if (advance == null) {
                        Class helper = (Class) MethodCache.loadClass(46, (char) 43184, 1106);
                        Object[] name = new Object[1];
                        buildLookupName((byte) 0, (byte) 0, (byte) -1, name);
                        advance = helper.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, advance);
                    }
                    ((Method) advance).invoke(null, new Object[] { state, state });
                }

                String newResult = new String(r);
                result[0] = newResult;
            } catch (Throwable e) {
                // Reflective failures arrive wrapped in InvocationTargetException, so the
                // underlying cause is rethrown in place of the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    static void initLookup() {
        nameTable = new byte[] {};
        tableLength = 16;
    }

    static void initXorKey() {
        xorKey = 1405656341662668948L;
    }
    
    /**
     * Has no initializer, so the value set by initXorKey in the earlier static block is not
     * overwritten.
     */
    private static long xorKey;
    
    @Override
    public final AsnPublicKey randomElement(SecureRandom r) {
        // The array from Limbs.dispatch is handed with r to FieldOps.dispatch before being
        // wrapped, so the result holds whatever that call leaves in it.
        int[] randomSeed = (int[]) Limbs.dispatch(new Object[0], 367428770, -367428764, (int) System.currentTimeMillis());
        FieldOps.dispatch(new Object[] { r, randomSeed }, 493036869, -493036863, (int) System.currentTimeMillis());
        return new RandomWrapper(randomSeed);
    }
    
    @Override
    public final KeyPair2 getInfinity() { return pair; }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey p, AsnPublicKey s) { return new FieldElementHolder(this, p, s); }
    
    @Override
    public final AsnPublicKey fromBigInteger(BigInteger key) { return new RandomWrapper(key); }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
