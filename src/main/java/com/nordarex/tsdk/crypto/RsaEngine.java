/*
 * Performs the core RSA block operation. init stores the key parameters, unwrapping a RandomParams
 * wrapper, and the fixedSize flag. convertInput turns a byte range into a BigInteger below the
 * modulus, and processBlock raises it to the key exponent, either directly or by the Chinese
 * Remainder Theorem for RsaCrtKeyParams keys. convertOutput turns the result back into bytes.
 * Block sizes come from the modulus bit length, and fixedSize decides which side gets the full
 * byte count and which gets one byte less; init must run first because the other instance methods
 * read params.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Instance state is the key and mode set by init; the static counters and tables are shared by
 * every instance.
 */
final class RsaEngine
{
    /**
     * Packed differences read by methodName; its length is also passed as the count argument in
     * the first two methodName calls in decode.
     */
    private static byte[] methodNameData = null;
    private static int nameSeed = 0;
    // Counters that only steer the obfuscated control flow.
    private static int decodeEvenCounter;
    private static int decodeOddCounter;
    private static int evenCounter;
    private static int oddCounter;
    private static int[] values1;
    /**
     * Key set by init; getModulus drives the block sizes and the range check, and getExponent is
     * used on the non-CRT path.
     */
    private RsaKeyParams params;
    /**
     * Set by init; it picks the block sizes, the padding rules in toOutputBytes and whether one
     * extra input byte is allowed, and it is passed to purposeFor as the encrypting flag.
     */
    private boolean fixedSize;

    static {
        // Runs first in the static initializer, so methodNameData is set before any decode call
        // can reach methodName.
        initTables();
        decodeEvenCounter = 0;
        decodeOddCounter = 1;
        evenCounter = 0;
        oddCounter = 1;
        values1 = new int[]{};
    }

    /**
     * Expects args[0] to be an RsaEngine and args[1] the BigInteger to convert; the three int
     * arguments are not read.
     */
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return toOutputBytes(args);
    }

    // Decodes an obfuscated string; the round step and the block step are resolved reflectively.
    private static void decode(int[] input, int length, Object[] out) {
        try {
            // The state carries the two 32-bit halves and the block index, and every reflective
            // call in the loop receives it.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Sized at two chars per input int, because each pair of ints yields four 16-bit
            // chars.
            char[] chars = new char[input.length * 2];
            int[] keys = RsaEngine.values1;
            Throwable failure;
            decoding: {
                // The first pass maps each values1 entry through a reflective int-to-int method;
                // afterwards only the length of its result is used, as the schedule size.
                if ((keys != null ? 1 : 0) != 0) {
                    int count = keys.length;
                    int[] decoded = new int[count];
                    for (int n = 0; n < count; n++) {
                        int word = keys[n];
                        int value;
                        try {
                            Object[] args = {word};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(2088758631);
                            // The Method is looked up once per cache key, and every later
                            // iteration and call reuses the cached instance.
                            if (method == null) {
                                Class type = (Class) ReflectCache.loadClass(ExpandableListView.getPackedPositionType(0L)
                                        + 34, (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                        1194 - View.resolveSizeAndState(0, 0, 0));
                                byte zero = (byte) 0;
                                byte size = (byte) methodNameData.length;
                                Object[] name = new Object[1];
                                methodName(zero, (byte) zero, size, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            // The static method is invoked with a null receiver; any exception is
                            // stored in failure and ends all decoding.
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        decoded[n] = value;
                    }
                    int n = decodeEvenCounter + 53;
                    decodeOddCounter = n % 128;
                    int parity = n % 2;
                    keys = decoded;
                }
                int count = keys.length;
                int[] schedule = new int[count];
                // The second pass transforms values1 again, and its results become the actual
                // round schedule.
                int[] source = RsaEngine.values1;
                if ((source != null ? 17 : 0) == 17) {
                    int sourceCount = source.length;
                    int[] decoded = new int[sourceCount];
                    for (int n = 0; (n < sourceCount ? 73 : 87) != 87; n++) {
                        int step = decodeOddCounter + 55;
                        decodeEvenCounter = step % 128;
                        int parity = step % 2;
                        int word = source[n];
                        int value;
                        try {
                            Object[] args = {word};
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ReflectCache.loadClass(AndroidCharacter.getMirror('0')
                                        - 14, (char) Color.red(0), 1194 - View.getDefaultSize(0, 0));
                                byte zero = (byte) 0;
                                byte size = (byte) methodNameData.length;
                                Object[] name = new Object[1];
                                methodName(zero, (byte) zero, size, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        decoded[n] = value;
                    }
                    source = decoded;
                }
                // Copies count entries, so the schedule is as long as values1; the block loop
                // reads entries 0 through 17.
                System.arraycopy(source, 0, schedule, 0, count);
                state.index = 0;
                rounds: while (true) {
                    int index = state.index;
                    if (index < input.length) {
                        int word = input[index];
                        // Each block splits input[index] and input[index + 1] into high and low
                        // 16-bit chars; for example, 0x12345678 gives 0x1234 and 0x5678, which
                        // recombine into left = 0x12345678.
                        char c0 = block[0] = (char) (word >> 16);
                        char c1 = block[1] = (char) word;
                        // Reads one int past index, so each block needs two remaining ints.
                        char c2 = block[2] = (char) (input[index + 1] >> 16);
                        index++;
                        char c3 = block[3] = (char) input[index];
                        state.left = (c0 << 16) + c1;
                        state.right = (c2 << 16) + c3;
                        // Reversing the schedule before the rounds applies the subkeys last to
                        // first; the second reverse after the block restores the order for the
                        // next block.
                        CipherState.reverse(schedule);
                        // Each round XORs the left half with its subkey and passes
                        // CipherState.round of that to the reflective round method; the old right
                        // half then becomes left and the method's result becomes right.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherState.round(state.left ^= schedule[round]);
                            int value;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map methods = ReflectCache.methods;
                                Object method = methods.get(-525720768);
                                if (method == null) {
                                    int first = 51 - Color.alpha(0);
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class type = (Class) ReflectCache.loadClass(first,
                                            (char) (9557 - (degrees > 0.0 ? 1
                                            : degrees == 0.0 ? 0 : -1)),
                                            3031 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                                    byte zero = (byte) 0;
                                    byte zero1 = (byte) zero;
                                    Object[] name = new Object[1];
                                    methodName(zero, zero1, (byte) zero1, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(-525720768, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break rounds;
                            }
                            state.left = state.right;
                            state.right = value;
                        }
                        // After 16 rounds the halves are swapped and whitened with schedule[16]
                        // and schedule[17].
                        int left = state.left;
                        int right = state.right;
                        int newRight = left ^ schedule[16];
                        state.right = newRight;
                        int newLeft = right ^ schedule[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.reverse(schedule);
                        int position = state.index;
                        // The write position comes from state.index, not from the local index that
                        // was incremented above.
                        chars[position * 2] = block[0];
                        chars[position * 2 + 1] = block[1];
                        chars[position * 2 + 2] = block[2];
                        chars[position * 2 + 3] = block[3];
                        // After every block the state is passed to a further reflective method,
                        // and the loop then reads state.index again; any exception stops the loop.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectCache.methods;
                            Object method = methods.get(-1688645334);
                            if (method == null) {
                                int first = TextUtils.getOffsetAfter("", 0) + 52;
                                char second = (char) (31654 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                long cpuTime = android.os.Process.getElapsedCpuTime();
                                Class type = (Class) ReflectCache.loadClass(first, second,
                                        2114 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                                byte zero = (byte) 0;
                                byte zero1 = (byte) zero;
                                Object[] name = new Object[1];
                                methodName(zero, zero1, (byte) (zero1 + 3), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    // Only the first length chars are kept, which drops any trailing chars of the
                    // last block.
                    out[0] = new String(chars, 0, length);
                    return;
                }
            }
            // Method.invoke wraps exceptions thrown inside the target, so the cause is rethrown
            // when present to surface the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable escape without a throws clause on decode.
            throw rethrow(undeclared);
        }
    }

    /**
     * toByteArray returns big-endian two's complement, which carries an extra leading zero byte
     * whenever the magnitude's top bit is set.
     */
    private static Object toOutputBytes(Object[] args) {
        RsaEngine engine = (RsaEngine) args[0];
        BigInteger value = (BigInteger) args[1];
        int step = oddCounter + 11;
        evenCounter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            byte[] bytes = value.toByteArray();
            // In fixedSize mode the result is trimmed or padded to exactly getOutputBlockSize
            // bytes.
            if (engine.fixedSize) {
                // With a 2048-bit modulus the block size is 256; a value with bit 2047 set yields
                // 257 bytes starting with 0, and dropping that sign byte leaves 256.
                if (bytes[0] == 0 && (bytes.length > engine.getOutputBlockSize() ? 25 : 49) != 49) {
                    int trimmed = bytes.length - 1;
                    byte[] result = new byte[trimmed];
                    System.arraycopy(bytes, 1, result, 0, trimmed);
                    return result;
                }
                if ((bytes.length < engine.getOutputBlockSize() ? 1 : 0) != 0) {
                    int next = evenCounter + 115;
                    oddCounter = next % 128;
                    if (next % 2 == 0) {
                        int size = engine.getOutputBlockSize();
                        byte[] result = new byte[size];
                        System.arraycopy(bytes, 1, result, size / bytes.length, bytes.length);
                        return result;
                    }
                    // A shorter value is right-aligned in a zero-filled array; for example, a
                    // 254-byte value is copied to offset 2, leaving two leading zero bytes.
                    int size = engine.getOutputBlockSize();
                    byte[] result = new byte[size];
                    System.arraycopy(bytes, 0, result, size - bytes.length, bytes.length);
                    return result;
                }
                // Reached when the length already equals the block size.
                return bytes;
            }
            byte[] result;
            // Outside fixedSize mode only a leading sign byte is removed, so the result can be
            // shorter than a block.
            if (bytes[0] == 0) {
                int next = evenCounter + 65;
                oddCounter = next % 128;
                if (next % 2 == 0) {
                    int size = bytes.length / 0;
                    result = new byte[size];
                    System.arraycopy(bytes, 1, result, 1, size);
                } else {
                    int size = bytes.length - 1;
                    result = new byte[size];
                    System.arraycopy(bytes, 1, result, 0, size);
                }
                int after = evenCounter + 79;
                oddCounter = after % 128;
                int parity = after % 2;
            } else {
                // The bytes are copied even when unchanged, so the returned array is distinct from
                // bytes, which is then passed to ByteArrays.clear.
                int length = bytes.length;
                result = new byte[length];
                System.arraycopy(bytes, 0, result, 0, length);
            }
            ByteArrays.clear(bytes);
            return result;
        }
        value.toByteArray();
        boolean fixed = engine.fixedSize;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Maps key kind and direction: private key and encrypting gives SIGN, public and encrypting
     * gives ENCRYPT, public and not encrypting gives VERIFY, and private and not encrypting gives
     * DECRYPT. Each flag is set only for its own combination.
     */
    private static KeyPurpose purposeFor(boolean privateKey, boolean encrypting) {
        int none = 0;
        int sign;
        if ((privateKey ? 49 : 28) == 49) {
            int step = evenCounter + 51;
            oddCounter = step % 128;
            int parity = step % 2;
            if (encrypting) {
                sign = 1;
            } else {
                sign = 0;
            }
        } else {
            sign = 0;
        }
        int encrypt = !privateKey && encrypting ? 1 : 0;
        int verify;
        if (!privateKey) {
            int step = evenCounter + 45;
            oddCounter = step % 128;
            if (step % 2 == 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if ((!encrypting ? 46 : 39) != 39) {
                verify = 1;
            } else {
                verify = 0;
            }
        } else {
            verify = 0;
        }
        // The flags are checked in the order SIGN, ENCRYPT, then DECRYPT when verify is unset;
        // otherwise VERIFY is returned.
        if ((sign != 0 ? 1 : none) != 1) {
            if (encrypt != 0) {
                return KeyPurpose.ENCRYPT;
            }
            if ((verify != 0 ? 49 : 84) != 49) {
                KeyPurpose decrypt = KeyPurpose.DECRYPT;
                int step = evenCounter + 75;
                oddCounter = step % 128;
                if (step % 2 != 0) {
                    return decrypt;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return KeyPurpose.VERIFY;
        }
        return KeyPurpose.SIGN;
    }

    /**
     * Expects init to have run and the input to be below the modulus, which convertInput enforces.
     */
    public final BigInteger processBlock(BigInteger input) {
        RsaKeyParams key = this.params;
        if ((key instanceof RsaCrtKeyParams ? 11 : 43) != 43) {
            int step = oddCounter + 27;
            evenCounter = step % 128;
            int parity = step % 2;
            // Each CRT component is fetched through RsaCrtKeyParams.dispatch; the int pair passed
            // selects which one.
            RsaCrtKeyParams crtKey = (RsaCrtKeyParams) key;
            BigInteger p = (BigInteger) RsaCrtKeyParams.dispatch(new Object[]{crtKey}, 1209008790, -1209008786,
                    System.identityHashCode(crtKey));
            BigInteger q = (BigInteger) RsaCrtKeyParams.dispatch(new Object[]{crtKey}, -128171877, 128171877,
                    System.identityHashCode(crtKey));
            BigInteger dP = (BigInteger) RsaCrtKeyParams.dispatch(new Object[]{crtKey}, -1772948022, 1772948025,
                    System.identityHashCode(crtKey));
            BigInteger dQ = (BigInteger) RsaCrtKeyParams.dispatch(new Object[]{crtKey}, 547314091, -547314086,
                    System.identityHashCode(crtKey));
            BigInteger qInv = (BigInteger) RsaCrtKeyParams.dispatch(new Object[]{crtKey}, 557954743, -557954741,
                    System.identityHashCode(crtKey));
            // Exponentiates separately mod p and mod q, then recombines. With p=5, q=11, dP=3,
            // dQ=7, qInv=1 and input 25: mP is 0, mQ is 9, h = (0-9)*1 mod 5 = 1, and the result
            // is 1*11+9 = 20, the same as 25^27 mod 55.
            BigInteger mP = input.remainder(p).modPow(dP, p);
            BigInteger mQ = input.remainder(q).modPow(dQ, q);
            // mod rather than remainder keeps h within [0, p) even when mP is below mQ, so the
            // result lies in [0, p*q).
            BigInteger result = mP.subtract(mQ).multiply(qInv).mod(p).multiply(q)
                    .add(mQ);
            int next = oddCounter + 101;
            evenCounter = next % 128;
            if ((next % 2 != 0 ? 0 : 1) != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Keys without CRT components use plain modular exponentiation with the key's exponent and
        // modulus.
        return input.modPow(key.getExponent(),
                this.params.getModulus());
    }

    /**
     * Delegates to toOutputBytes through dispatch, passing this engine with the value.
     */
    public final byte[] convertOutput(BigInteger output) {
        return (byte[]) dispatch(new Object[]{this, output}, -2025619406, 2025619406, System.identityHashCode(this));
    }

    /**
     * Reads length bytes starting at offset as an unsigned big-endian number and throws
     * CipherInputException if the block is too long or not below the modulus.
     */
    public final BigInteger convertInput(byte[] input, int offset, int length) {
        // Up to getInputBlockSize() + 1 bytes pass this check; for a 2048-bit modulus in fixedSize
        // mode that is 255 + 1 = 256 bytes.
        if (length <= getInputBlockSize() + 1) {
            // An input exactly one byte over the block size is refused when fixedSize is false.
            if ((length == getInputBlockSize() + 1 ? 60 : 74) != 74 && !fixedSize) {
                int[] encoded = {};
                long nanos = SystemClock.elapsedRealtimeNanos();
                int size = (nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 30;
                Object[] out = new Object[1];
                decode(encoded, size, out);
                String message = ((String) out[0]).intern();
                throw new CipherInputException(message);
            }
            // A whole-array input is used as is; any other range is copied so BigInteger sees only
            // the block.
            if (offset == 0 && (length != input.length ? 0 : 1) == 1) {
                int step = oddCounter + 125;
                evenCounter = step % 128;
                int parity = step % 2;
            } else {
                byte[] block = new byte[length];
                System.arraycopy(input, offset, block, 0, length);
                input = block;
            }
            // Signum 1 treats the bytes as a magnitude, so a set high bit in the first byte does
            // not make the value negative.
            BigInteger value = new BigInteger(1, input);
            // Values at or above the modulus are rejected below, since modPow would reduce them
            // and the block would not come back unchanged.
            if (value.compareTo(params.getModulus()) < 0) {
                int step = oddCounter + 91;
                evenCounter = step % 128;
                if (step % 2 == 0) {
                    return value;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int[] encoded = {};
            int size = 30 - ExpandableListView.getPackedPositionChild(0L);
            Object[] out = new Object[1];
            decode(encoded, size, out);
            String message = ((String) out[0]).intern();
            throw new CipherInputException(message);
        }
        int[] encoded = {};
        int size = android.os.Process.getGidForName("") + 32;
        Object[] out = new Object[1];
        decode(encoded, size, out);
        String message = ((String) out[0]).intern();
        throw new CipherInputException(message);
    }

    /**
     * Returns the modulus byte length, (bitLength + 7) / 8, when fixedSize is set and one byte
     * less otherwise; for a 2048-bit or a 2047-bit modulus that is 256 or 255.
     */
    public final int getOutputBlockSize() {
        int step = oddCounter + 111;
        evenCounter = step % 128;
        if ((step % 2 != 0 ? 27 : 28) != 27) {
            int bitLength = params.getModulus().bitLength();
            int mode = fixedSize ? 95 : 13;
            bitLength += 7;
            int size = bitLength / 8;
            if (mode != 95) {
                size--;
                return size;
            }
            int next = evenCounter + 93;
            oddCounter = next % 128;
            int parity = next % 2;
            return size;
        }
        params.getModulus().bitLength();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Mirrors getOutputBlockSize: the full byte length when fixedSize is false and one less when
     * it is true. A 1025-bit modulus gives 129 or 128.
     */
    public final int getInputBlockSize() {
        int step = evenCounter + 99;
        oddCounter = step % 128;
        int parity = step % 2;
        int none = 0;
        int bitLength;
        if ((parity == 0 ? 1 : 0) != 1) {
            bitLength = params.getModulus().bitLength();
            if ((this.fixedSize ? 1 : none) != 1) {
                bitLength += 7;
                return bitLength / 8;
            }
        } else {
            bitLength = params.getModulus().bitLength();
            boolean fixed = this.fixedSize;
            int mode;
            try {
                int fault = 1 / 0;
                mode = fixed ? 22 : 58;
            } catch (Throwable e) {
                throw e;
            }
            if (mode == 58) {
                bitLength += 7;
                return bitLength / 8;
            }
        }
        int next = oddCounter + 125;
        evenCounter = next % 128;
        int size;
        if (next % 2 != 0) {
            size = (bitLength >>> 28 >> 91) / 1;
        } else {
            bitLength += 7;
            size = bitLength / 8 - 1;
        }
        return size;
    }

    /**
     * Must be called before the other instance methods, because they read params.
     */
    public final void init(boolean fixedSize, CipherParams cipherParams) {
        int counter = RsaEngine.evenCounter;
        int step = counter + 123;
        int next = step % 128;
        oddCounter = next;
        if (step % 2 != 0) {
            // A RandomParams wrapper is unwrapped through its dispatch to reach the inner key; any
            // other parameter must be an RsaKeyParams, or the cast throws.
            if (cipherParams instanceof RandomParams) {
                counter += 11;
                oddCounter = counter % 128;
                int parity = counter % 2;
                RandomParams randomParams = (RandomParams) cipherParams;
                if (parity == 0) {
                    this.params = (RsaKeyParams) (CipherParams) RandomParams.dispatch(new Object[]{randomParams},
                            -1350637810, 1350637811, System.identityHashCode(randomParams));
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                this.params = (RsaKeyParams) (CipherParams) RandomParams.dispatch(new Object[]{randomParams},
                        -1350637810, 1350637811, System.identityHashCode(randomParams));
            } else {
                this.params = (RsaKeyParams) cipherParams;
                next += 77;
                RsaEngine.evenCounter = next % 128;
                int parity = next % 2;
            }
            // Stored after params, because the block sizes and purposeFor read both.
            this.fixedSize = fixedSize;
            // After params is set, a label is decoded, strength is derived from the modulus and
            // the purpose from the KeyTraits flag and fixedSize; these build a ServiceProperties,
            // and ServiceConstraints.check is called last.
            int[] encoded = {54401345, -1907506348};
            int size = 3 - View.MeasureSpec.makeMeasureSpec(0, 0);
            Object[] out = new Object[1];
            decode(encoded, size, out);
            String label = ((String) out[0]).intern();
            int strength = SecurityLevels.bitsFor(this.params.getModulus());
            RsaKeyParams key = this.params;
            KeyPurpose purpose = purposeFor(((Boolean) KeyTraits.dispatch(new Object[]{key}, 1888551245,
                    -1888551245, System.identityHashCode(key))).booleanValue(), fixedSize);
            new ServiceProperties(label, strength, key, purpose);
            ServiceConstraints.check();
            return;
        }
        boolean randomized = cipherParams instanceof RandomParams;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a reflective method name from the packed name data.
    private static void methodName(int offset, short count, byte seed, Object[] out) {
        // Produces count * 3 + 1 bytes. With data present, the first byte is seed + 117 and each
        // following byte is the previous one minus the next data byte, read from offset * 2 + 4
        // onward; for example, seed 0 and a data byte of 3 give 117 then 114.
        int value = seed + 117;
        int size = count * 3 + 1;
        byte[] data = methodNameData;
        int position = offset * 2 + 4;
        byte[] bytes = new byte[size];
        int index = -1;
        int last = size - 1;
        // With no data, the start position moves one later and the first value becomes last minus
        // value.
        if (data == null) {
            position++;
            value = last + -value;
        }
        while (true) {
            index++;
            bytes[index] = (byte) value;
            if (index == last) {
                // The String(byte[], int) constructor with hibyte 0 turns each byte into the char
                // with the same unsigned value.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = data[position];
            position++;
            value += -delta;
        }
    }

    /**
     * Sets the packed name data and the seed; it is called from the static initializer before the
     * counters are set.
     */
    static void initTables() {
        methodNameData = new byte[]{};
        nameSeed = 102;
    }

    /**
     * The cast to T is erased, so any Throwable is thrown without a throws clause; the return type
     * lets callers write throw rethrow(x) and keep flow analysis satisfied.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
