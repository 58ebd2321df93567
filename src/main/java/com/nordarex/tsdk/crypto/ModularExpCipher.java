/*
 * Runs one RSA-style block operation through a wrapped RsaEngine. For keys that are
 * RSADatabaseCipher instances, it blinds the input with a random value and checks the output
 * before returning it. init must run first: it passes the key to the engine, stores the key
 * parameters and picks a SecureRandom, either from a SecureRandomProvider wrapper or from
 * Registry. process turns the input bytes into an integer, runs the engine, and turns the result
 * back into bytes through RsaEngine.call. Error messages come from decode, which finds helper
 * methods by reflection, caches them in ReflectionCache.methodCache, and mixes in the static keys
 * and methodName's output.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Instances hold per-key state that init sets, while every static field is shared by all
 * instances.
 */
public final class ModularExpCipher implements Cipher2 {
    /**
     * Byte table that methodName walks to extend a name past its first character; initTable
     * assigns it once during class initialization.
     */
    private static byte[] methodNameTable = null;
    private static int tableKey;
    /**
     * intKey, charKey and longKey are assigned by initKeys and xored into every character decode
     * produces.
     */
    private static int intKey;
    private static char charKey;
    private static long longKey;
    private static int decodeCounter;
    private static int decodeSeed;
    private static int flowCounter;
    private static int flowSeed;
    /**
     * The constant 1, used as the lower bound for the blinding value and to derive the upper bound
     * modulus - 1.
     */
    private static final BigInteger ONE;
    /**
     * Source of the blinding value; init keeps one only for an RSADatabaseCipher key and sets this
     * to null otherwise.
     */
    private SecureRandom random;
    /**
     * Key stored by init; process throws IllegalStateException while this is null.
     */
    private RsaKeyParams keyParams;
    /**
     * Each instance owns its engine, and init forwards the key to it before doing anything else.
     */
    private RsaEngine engine = new RsaEngine();

    static {
        // initTable and initKeys both run here, before any instance exists, so the name table and
        // decode keys are set before decode can be called.
        initTable();
        decodeCounter = 0;
        decodeSeed = 1;
        flowCounter = 0;
        flowSeed = 1;
        initKeys();
        ONE = BigInteger.valueOf(1L);
        int i = flowCounter + 51;
        flowSeed = i % 128;
        int i1 = i % 2;
    }

    // Decodes an obfuscated string into output[0], using reflectively resolved mixing steps.
    private static void decode(int i, String input, String key, String salt, char delta2, Object[] output) {
        try {
            // The salt's length sets how many characters decode emits, one per salt character.
            char[] saltChars = salt != null ? salt.toCharArray() : null;
            int i1 = 10;
            char[] keyChars;
            if ((key != null ? 10 : 3) != 10) {
                keyChars = null;
            } else {
                int i2 = decodeSeed + 85;
                decodeCounter = i2 % 128;
                int i3 = i2 % 2;
                keyChars = key.toCharArray();
            }
            char[] inputChars;
            if (input != null) {
                int i2 = decodeCounter + 103;
                decodeSeed = i2 % 128;
                if ((i2 % 2 != 0 ? 73 : i1) != 73) {
                    input.toCharArray();
                    throw null;
                }
                inputChars = input.toCharArray();
            } else {
                inputChars = null;
            }
            // state carries the loop index and the character produced by the reflective helpers,
            // and it is passed to each helper.
            DecodeState state = new DecodeState();
            int length = inputChars.length;
            char[] mask = new char[length];
            int length1 = keyChars.length;
            char[] delta = new char[length1];
            // mask and delta are working arrays that the loop rewrites. mask[0] is xored with
            // delta2 and delta[2] is shifted by i, so the output depends on both parameters; key
            // must hold at least three characters.
            System.arraycopy(inputChars, 0, mask, 0, length);
            System.arraycopy(keyChars, 0, delta, 0, length1);
            mask[0] ^= delta2;
            delta[2] += (char) i;
            int len = saltChars.length;
            char[] rawChars = new char[len];
            state.index = 0;
            while (state.index < len) {
                Throwable e;
                failed: {
                    Map methodCache;
                    int firstIndex;
                    int secondIndex;
                    try {
                        Object[] args = {state};
                        methodCache = ReflectionCache.methodCache;
                        // Each helper Method is looked up once and stored under a fixed integer
                        // id; later iterations and later calls reuse the cached entry.
                        Object method = methodCache.get(353130590);
                        if (method == null) {
                            // On a cache miss, the class comes from ReflectionCache.loadClass with
                            // arguments built from platform calls, and the method name comes from
                            // methodName.
                            Class type = (Class) ReflectionCache.loadClass(53
                                    - Gravity.getAbsoluteGravity(0, 0), (char) TextUtils.getCapsMode("", 0, 0),
                                    1053 - KeyEvent.getDeadChar(0, 0));
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] name = new Object[1];
                            methodName(seed, seedCopy, (byte) (seedCopy | 0x35), name);
                            method = type.getMethod((String) name[0], Object.class);
                            methodCache.put(353130590, method);
                        }
                        // The first helper returns the index into delta read for this step; the
                        // second returns the index whose mask and delta slots get rewritten.
                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                        Object[] secondArgs = {state};
                        Object secondMethod = methodCache.get(-691465544);
                        if (secondMethod == null) {
                            int classId = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 52;
                            char classKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 31655);
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                    (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 2112);
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] name = new Object[1];
                            methodName(seed, seedCopy, (byte) (seedCopy | 0x34), name);
                            secondMethod = type.getMethod((String) name[0], Object.class);
                            methodCache.put(-691465544, secondMethod);
                        }
                        secondIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable caught) {
                        e = caught;
                        break failed;
                    }
                    // Only the first four mask characters feed this product: at index 5 it reads
                    // mask[1]. The third helper returns nothing, so its effect reaches this loop
                    // only through state.
                    int product = mask[state.index % 4] * 32718;
                    char keyChar = delta[firstIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) keyChar;
                        args[1] = product;
                        args[0] = state;
                        Object method = methodCache.get(-661413683);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(40
                                    - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    (char) (46272 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                    1699 - TextUtils.lastIndexOf("", '0'));
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] nameOut = new Object[1];
                            methodName(seed, seedCopy, (byte) seedCopy, nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = type.getMethod(name, parameterTypes);
                            methodCache.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        e = caught;
                        break failed;
                    }
                    // The fourth helper turns a scaled mask character and a key character into the
                    // char that replaces delta[secondIndex].
                    int secondProduct = mask[secondIndex] * 32718;
                    char nextKeyChar = delta[firstIndex];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) nextKeyChar;
                        args[0] = secondProduct;
                        Object method = methodCache.get(902311227);
                        if (method == null) {
                            int classId = 49 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            char classKey = (char) (-1 - MotionEvent.axisFromString(""));
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                                    2982 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] nameOut = new Object[1];
                            methodName(seed, seedCopy, (byte) (seedCopy + 1), nameOut);
                            String name = (String) nameOut[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = type.getMethod(name, parameterTypes);
                            methodCache.put(902311227, method);
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        e = caught;
                        break failed;
                    }
                    // Both delta and mask change before the next character, so each step sees key
                    // material altered by the one before.
                    delta[secondIndex] = mixed;
                    // state.value, left by the helpers, is stored into mask and also becomes the
                    // basis of this output character.
                    char value = mask[secondIndex] = state.value;
                    int index = state.index;
                    // Only the low 16 bits survive the char cast.
                    rawChars[index] = (char) (int) (value ^ saltChars[index] ^ (longKey ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (intKey ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (charKey ^ 0x92f4e2a0773cbefeL));
                    state.index = index + 1;
                    continue;
                }
                // Reflection wraps a helper's exception in InvocationTargetException, so its cause
                // is rethrown; a throwable with no cause is thrown as it is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String result = new String(rawChars);
            int i2 = decodeSeed + 121;
            decodeCounter = i2 % 128;
            int i3 = i2 % 2;
            output[0] = result;
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave this method without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Assigns the three keys that decode xors into each output character; the static initializer
     * calls it.
     */
    static void initKeys() {
        charKey = '\u9fba';
        longKey = -7857406271031558402L;
        intKey = 2000469758;
    }

    // When the key carries an exponent, the input is blinded with a random r and the result is verified.
    @Override
    public final byte[] process(byte[] data, int offset, int length) {
        // Any key set by init enables processing; without one, the method ends in
        // IllegalStateException.
        if (this.keyParams != null) {
            BigInteger y = this.engine.toInteger(data, offset, length);
            RsaKeyParams keyParams = this.keyParams;
            BigInteger result;
            if (keyParams instanceof RSADatabaseCipher) {
                RsaKeyParams privateKey = (RSADatabaseCipher) keyParams;
                // The exponent d used for blinding and for the final check comes from
                // RSADatabaseCipher.call on the key; a null d sends the input to the engine
                // unblinded.
                BigInteger d = (BigInteger) RSADatabaseCipher.call(new Object[]{privateKey}, 147080237, -147080236,
                        System.identityHashCode(privateKey));
                if ((d != null ? 57 : 41) != 57) {
                    result = this.engine.process(y);
                    int i = flowCounter + 69;
                    flowSeed = i % 128;
                    int i1 = i % 2;
                } else {
                    int i = flowSeed + 79;
                    flowCounter = i % 128;
                    int i1 = i % 2;
                    BigInteger modulus = privateKey.getModulus();
                    BigInteger one = ModularExpCipher.ONE;
                    // r is drawn between one and modulus - 1 using the SecureRandom chosen in
                    // init.
                    BigInteger r = ONE_BigInteger.randomInRange(one,
                            modulus.subtract(one), random);
                    // Blinded input is r^d * y mod modulus: with r = 2, d = 3, modulus = 33 and y
                    // = 4 it is 8 * 4 = 32 mod 33 = 32.
                    BigInteger rShifted = r.modPow(d, modulus).multiply(y).mod(modulus);
                    // The engine's output for the blinded value is multiplied by what
                    // ONE_BigInteger.call derives from modulus and r, then reduced mod modulus.
                    result = this.engine.process(rShifted)
                            .multiply((BigInteger) ONE_BigInteger.call(new Object[]{modulus, r},
                            690088089, -690088089, (int) System.currentTimeMillis())).mod(modulus);
                    // The result is returned only if result^d mod modulus equals y; with modulus =
                    // 33 and d = 3, a result of 31 gives 29791 mod 33 = 25, so it passes only for
                    // y = 25.
                    if (!y.equals(result.modPow(d, modulus))) {
                        int a = -73285199 - Drawable.resolveOpacity(0, 0);
                        char c = (char) (View.resolveSize(0, 0) + 18050);
                        Object[] tmp = new Object[1];
                        decode(a, "", "\0\0\0\0",
                                "",
                                c, tmp);
                        throw new IllegalStateException(((String) tmp[0]).intern());
                    }
                    int i2 = flowSeed + 63;
                    flowCounter = i2 % 128;
                    int i3 = i2 % 2;
                }
            } else {
                // Keys that are not RSADatabaseCipher skip blinding and the check.
                result = this.engine.process(y);
            }
            RsaEngine engine = this.engine;
            // RsaEngine.call, given the engine and result, yields the byte array returned.
            return (byte[]) RsaEngine.call(new Object[]{engine, result}, -2025619406, 2025619406,
                    System.identityHashCode(engine));
        }
        // No key was set, so the message is built by decode and thrown as IllegalStateException.
        int a = android.os.Process.myTid() >> 22;
        char c = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 15030);
        Object[] objArr = new Object[1];
        decode(a, "", "\0\0\0\0",
                "",
                c, objArr);
        throw new IllegalStateException(((String) objArr[0]).intern());
    }

    @Override
    public final int getInputBlockSize() {
        int i = flowSeed + 105;
        flowCounter = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            // Block sizes come straight from the engine, so they reflect the key that init last
            // passed to it.
            int size = engine.getInputBlockSize();
            int i1 = flowCounter + 73;
            flowSeed = i1 % 128;
            int i2 = i1 % 2;
            return size;
        }
        engine.getInputBlockSize();
        throw null;
    }

    @Override
    public final int getOutputBlockSize() {
        int i = flowSeed + 119;
        flowCounter = i % 128;
        int i1 = i % 2;
        // Like the input size, this is the engine's value for the current key.
        int size = engine.getOutputBlockSize();
        int i2 = flowSeed + 103;
        flowCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 1) {
            return size;
        }
        throw null;
    }

    @Override
    public final void init(boolean forEncryption, Host key) {
        // The engine receives the key as given, wrapper included, before it is unwrapped here.
        engine.init(forEncryption, key);
        boolean hasRandom = key instanceof SecureRandomProvider;
        int i = 0;
        SecureRandom random;
        if ((hasRandom ? 0 : 1) != 0) {
            // A bare key must be an RsaKeyParams or the cast throws ClassCastException. Only an
            // RSADatabaseCipher key gets a SecureRandom, from Registry, because process blinds
            // only that key type.
            if (!((this.keyParams = (RsaKeyParams) key) instanceof RSADatabaseCipher)) {
                this.random = null;
                int i1 = flowSeed + 111;
                flowCounter = i1 % 128;
                if ((i1 % 2 != 0 ? 1 : i) != 1) {
                    return;
                }
                throw null;
            }
            random = Registry.getSecureRandom();
        } else {
            SecureRandomProvider provider = (SecureRandomProvider) key;
            // For a wrapper, one SecureRandomProvider.call yields the key and another the
            // SecureRandom; the wrapper's random is kept only when the key is an
            // RSADatabaseCipher.
            if (((this.keyParams = (RsaKeyParams) (Host) SecureRandomProvider.call(new Object[]{provider},
                    -1350637810, 1350637811, System.identityHashCode(provider))) instanceof RSADatabaseCipher ? 0 : 1) != 0) {
                this.random = null;
                int i1 = flowCounter + 87;
                flowSeed = i1 % 128;
                int i2 = i1 % 2;
                return;
            }
            random = (SecureRandom) SecureRandomProvider.call(new Object[]{provider}, -287506281, 287506281,
                    System.identityHashCode(provider));
        }
        // Both branches that reach here hold an RSADatabaseCipher key, so random is set exactly
        // when process will blind.
        this.random = random;
    }

    // Builds a reflective method name from the byte table.
    private static void methodName(int i, int i1, short s, Object[] output) {
        // Name length is 1 - 3 * i and the table position starts at 4 - 4 * i1; with i = 0 and i1
        // = 0 the name has one character and position is 4.
        int length = 1 - i * 3;
        byte[] table = methodNameTable;
        int position = 4 - i1 * 4;
        // The first character's code is s + 66, and each later one adds the next table byte to the
        // running value.
        int value = s + 66;
        byte[] nameBytes = new byte[length];
        int index = -1;
        int last = length - 1;
        // A null table shifts the start value and position; the static initializer sets an empty
        // array, so the table is not null afterwards.
        if (table == null) {
            value = position + value;
            position++;
        }
        while (true) {
            index++;
            // The String(byte[], int) constructor uses 0 as every high byte, so each char equals
            // its byte's unsigned value.
            nameBytes[index] = (byte) value;
            // With a one-character name this returns after the first byte, before any table byte
            // is read.
            if (index == last) {
                output[0] = new String(nameBytes, 0);
                return;
            }
            // Byte addition wraps through the (byte) cast on the next store.
            value += table[position];
            position++;
        }
    }

    static void initTable() {
        // Runs from the static initializer before initKeys.
        methodNameTable = new byte[]{};
        tableKey = 153;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape undeclared. The RuntimeException
     * return type lets callers write throw rethrow(x), so the compiler treats that point as a
     * method exit.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
