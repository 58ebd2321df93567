package com.nordarex.tsdk.crypto;

import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public class PrimeFinder extends FlagHolder {
    private static byte[] keyBytes = null;
    private static int seedByte;
    private static char[] encodedChars;
    private static int stateA;
    private static int stateB;
    private static int counterA;
    private static int counterB;
    private static final BigIntegerHelper.RecentCache holder;
    private static final BigInteger modulus;
    private static final BigInteger one;
    private BigInteger prime;
    private BigInteger second;

    static {
        initKeys();
        stateA = 0;
        stateB = 1;
        counterA = 0;
        counterB = 1;
        initChars();
        holder = new BigIntegerHelper.RecentCache();
        Object[] out = new Object[1];
        decodeString(true, new int[]{}, "", out);
        String hex = ((String) out[0]).intern();
        modulus = new BigInteger(hex, 16);
        one = BigInteger.valueOf(1L);
        int next = counterA + 117;
        counterB = next % 128;
        int parity = next % 2;
    }

    // Decodes an obfuscated string from the encoded character table into out[0]
    private static void decodeString(boolean reverse, int[] params, String mask, Object[] out) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            DecodeState state = new DecodeState();
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = encodedChars;
            Throwable failure;
            decoding: {
                if (table != null) {
                    int next = stateA + 51;
                    stateB = next % 128;
                    char[] decoded;
                    int tableLength;
                    if (next % 2 == 0) {
                        tableLength = table.length;
                        decoded = new char[tableLength];
                    } else {
                        tableLength = table.length;
                        decoded = new char[tableLength];
                    }
                    int index = 0;
                    while (index < tableLength) {
                        int step = stateA + 95;
                        stateB = step % 128;
                        if (step % 2 == 0) {
                            char c = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map cache = DynamicClasses.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    int classId = TextUtils.getTrimmedLength("") + 51;
                                    char classKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 15254);
                                    float zero = PointF.length(0.0F, 0.0F);
                                    Class loaded = (Class) DynamicClasses.load(classId, classKey,
                                            (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1) + 424);
                                    byte key = (byte) (keyBytes[3] - 1);
                                    byte keyCopy = (byte) key;
                                    Object[] name = new Object[1];
                                    decodeBytes(key, keyCopy, (byte) keyCopy, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            decoded[index] = charValue;
                            index >>= 1;
                        } else {
                            char c = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) c};
                                Map cache = DynamicClasses.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    int classId = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 50;
                                    char classKey = (char) (15254 - View.resolveSize(0, 0));
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class loaded = (Class) DynamicClasses.load(classId, classKey,
                                            424 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                                    byte key = (byte) (keyBytes[3] - 1);
                                    byte keyCopy = (byte) key;
                                    Object[] name = new Object[1];
                                    decodeBytes(key, keyCopy, (byte) keyCopy, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            decoded[index] = charValue;
                            index++;
                        }
                    }
                    table = decoded;
                }
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (maskBytes != null) {
                    int next = stateA + 97;
                    stateB = next % 128;
                    char[] masked;
                    char previous;
                    if (next % 2 == 0) {
                        masked = new char[length];
                        state.index = 1;
                        previous = '\u0001';
                    } else {
                        masked = new char[length];
                        state.index = 0;
                        previous = '\0';
                    }
                    while (true) {
                        int index = state.index;
                        if (index >= length) {
                            chars = masked;
                            break;
                        }
                        int step = stateA + 23;
                        stateB = step % 128;
                        if (step % 2 == 0 ? maskBytes[index] != 0
                                : (maskBytes[index] == 1 ? 10 : 1) != 10) {
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = DynamicClasses.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class loaded = (Class) DynamicClasses.load(69
                                            - TextUtils.indexOf("", "", 0),
                                            (char) (32226 - (ViewConfiguration.getTouchSlop() >> 8)),
                                            934 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    byte key = keyBytes[3];
                                    byte keyMinusOne = (byte) (key - 1);
                                    Object[] name = new Object[1];
                                    decodeBytes(keyMinusOne, (byte) (keyMinusOne | 0x13), (byte) (key - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = loaded.getMethod(methodName, types);
                                    cache.put(2014389375, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            masked[index] = charValue;
                        } else {
                            char current = chars[index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = DynamicClasses.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    Class loaded = (Class) DynamicClasses.load(33
                                            - android.os.Process.getGidForName(""),
                                            (char) View.resolveSizeAndState(0, 0, 0),
                                            1194 - View.resolveSizeAndState(0, 0, 0));
                                    byte key = keyBytes[3];
                                    byte keyCopy = (byte) key;
                                    Object[] name = new Object[1];
                                    decodeBytes((byte) (key - 1), keyCopy, (byte) (keyCopy - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = loaded.getMethod(methodName, types);
                                    cache.put(927710185, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            masked[index] = charValue;
                        }
                        previous = masked[state.index];
                        // Advances the decoding position
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = DynamicClasses.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                method = ((Class) DynamicClasses.load(51
                                        - (ViewConfiguration.getTapTimeout() >> 16),
                                        (char) ExpandableListView.getPackedPositionGroup(0L),
                                        Gravity.getAbsoluteGravity(0, 0) + 41))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                    }
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    int next = stateB + 117;
                    stateA = next % 128;
                    int parity = next % 2;
                    char[] reversed = new char[length];
                    int index = 0;
                    while (true) {
                        state.index = index;
                        index = state.index;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = chars[length - index - 1];
                        index++;
                    }
                    chars = reversed;
                }
                if ((shift > 0 ? 1 : 0) == 1) {
                    int index = 0;
                    while (true) {
                        state.index = index;
                        index = state.index;
                        if (index >= length) {
                            break;
                        }
                        chars[index] -= params[2];
                        index++;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initChars() {
        encodedChars = new char[]{};
    }

    public final BigInteger getSecond() {
        int next = counterA + 83;
        counterB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            return second;
        }
        throw null;
    }

    public final BigInteger getPrime() {
        int next = counterA + 105;
        int reduced = next % 128;
        counterB = reduced;
        BigInteger result;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            result = this.prime;
        } else {
            result = this.prime;
            int fail = 18 / 0;
        }
        reduced += 37;
        counterA = reduced % 128;
        if ((reduced % 2 != 0 ? 95 : 18) != 18) {
            int fail = 42 / 0;
            return result;
        }
        return result;
    }

    // Number of primality test rounds for a prime of the given bit length
    private static int roundsForBits(int bits) {
        if ((bits >= 1536 ? 0 : 1) != 1) {
            int next = counterA + 121;
            counterB = next % 128;
            int parity = next % 2;
            return 3;
        }
        if (bits >= 1024) {
            int next = counterB + 91;
            counterA = next % 128;
            if ((next % 2 != 0 ? 7 : 69) != 7) {
                return 4;
            }
            throw null;
        }
        if (bits >= 512) {
            return 7;
        }
        return 50;
    }

    private static BigInteger validate(BigInteger prime, boolean flag) {
        if ((prime.intValue() & 1) != 0) {
            Object[] out = new Object[1];
            decodeString(false, new int[]{}, "", out);
            if ((StringPool.isTrueProperty(((String) out[0]).intern()) ? 1 : 0) != 0) {
                int base = PrimeFinder.counterB;
                int next = base + 91;
                counterA = next % 128;
                int parity = next % 2;
                int other = base + 85;
                counterA = other % 128;
                if (other % 2 == 0) {
                    return prime;
                }
                throw null;
            }
            Object[] out1 = new Object[1];
            decodeString(true, new int[]{}, "", out1);
            if (StringPool.getIntProperty(((String) out1[0]).intern(), 15360) >= prime.bitLength()) {
                if (prime.gcd(modulus).equals(one)) {
                    int halfBits = prime.bitLength() / 2;
                    Object[] out2 = new Object[1];
                    decodeString(false, new int[]{}, "", out2);
                    int rounds = StringPool.getIntProperty(((String) out2[0]).intern(), roundsForBits(halfBits));
                    if ((rounds > 0 ? 0 : 1) == 0) {
                        int next = counterA + 87;
                        PrimeFinder.counterB = next % 128;
                        if ((next % 2 == 0 ? 48 : 57) == 48) {
                            PrimalityTest.Result result = PrimalityTest.run(prime, Randoms.secureRandom(), rounds);
                            ((Boolean) PrimalityTest.Result.invoke(new Object[]{result}, 912054991, -912054986, System.identityHashCode(result)))
                                    .booleanValue();
                            throw null;
                        }
                        PrimalityTest.Result result = PrimalityTest.run(prime, Randoms.secureRandom(), rounds);
                        if (!(Boolean) PrimalityTest.Result.invoke(new Object[]{result}, 912054991, -912054986, System.identityHashCode(result))) {
                            Object[] out3 = new Object[1];
                            decodeString(true, new int[]{}, "", out3);
                            String message = ((String) out3[0]).intern();
                            throw new IllegalArgumentException(message);
                        }
                    }
                    holder.add(prime);
                    return prime;
                }
                Object[] out2 = new Object[1];
                decodeString(true, new int[]{}, "", out2);
                String message = ((String) out2[0]).intern();
                throw new IllegalArgumentException(message);
            }
            Object[] out2 = new Object[1];
            decodeString(true, new int[]{}, "", out2);
            String message = ((String) out2[0]).intern();
            throw new IllegalArgumentException(message);
        }
        Object[] out = new Object[1];
        decodeString(false, new int[]{}, "", out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    private PrimeFinder(boolean internal, BigInteger prime, BigInteger second) {
        super(false);
        if ((second.intValue() & 1) != 0) {
            this.prime = !holder.contains(prime) ? validate(prime, false)
                    : prime;
            this.second = second;
            return;
        }
        Object[] out = new Object[1];
        decodeString(false, new int[]{}, "", out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

    public PrimeFinder(BigInteger prime, BigInteger second) {
        this(false, prime, second);
    }

    // Decodes a method name from the key bytes into out[0]
    private static void decodeBytes(short offsetSeed, int valueSeed, short lengthSeed, Object[] out) {
        int value = valueSeed * 3 + 65;
        int length = 1 - lengthSeed * 3;
        int offset = 3 - offsetSeed * 4;
        byte[] source = keyBytes;
        byte[] result = new byte[length];
        int position;
        if (source == null) {
            position = 0;
            value = offset + value;
        } else {
            position = 0;
        }
        while (true) {
            int nextPosition = position + 1;
            result[position] = (byte) value;
            if (nextPosition == length) {
                out[0] = new String(result, 0);
                return;
            }
            offset++;
            byte delta = source[offset];
            position = nextPosition;
            value = delta + value;
        }
    }

    static void initKeys() {
        keyBytes = new byte[]{};
        seedByte = 232;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
