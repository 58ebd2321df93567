package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class StringDecoder4 extends PayloadWriter {
    private static int seed;
    private static byte[] encoded;

    private static char seedChar;
    private static long seedLong;
    private static int tintState;
    private static int index;
    private static int step;
    private static int counter;
    private static int counterNext;

    static {
        initEncoded();
        index = 0;
        step = 1;
        counter = 0;
        counterNext = 1;
        initValues();
        new ByteCodec(com.nordarex.tsdk.crypto.StringDecoder4.class, 5) {
            private static int tintState;
            private static int counter = 1;

            public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
                return readPayload(objArr);
            }

            private static Object readPayload(Object[] objArr) {
                ByteCodec codec = (ByteCodec) objArr[0];
                ReflectiveCodec source = (ReflectiveCodec) objArr[1];
                int i4 = counter;
                int i6 = (i4 | 35) << 1;
                int i7 = -(~i4 & 35 | i4 & ~35);
                int i8 = (i6 & i7) + (i7 | i6);
                tintState = i8 % 128;
                int i9 = i8 % 2;
                StringDecoder4 fromBytes = com.nordarex.tsdk.crypto.StringDecoder4.fromBytes((byte[]) ByteResource.dispatch(new Object[]{source}, -1479481065, 1479481065, System.identityHashCode(source)));
                int i10 = tintState + 108 - 1;
                counter = i10 % 128;
                if (i10 % 2 != 0) {
                    return fromBytes;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }

            @Override
            final PayloadWriter fromReader(ReflectiveCodec source) {
                return (PayloadWriter) dispatch(new Object[]{this, source}, -810734047, 810734047, System.identityHashCode(this));
            }
        };
        int i = counterNext + 15;
        counter = i % 128;
        if ((i % 2 != 0 ? '%' : '\'') != '\'') {
            try {
                int i2 = 48 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /** Decodes an obfuscated string and stores it in out[0]. */
    private static void decodeChars(int shift, String key, String state, String data, char mask, Object[] out) {
        try {
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] stateChars;
            if (state != null) {
                int next = index + 1;
                step = next % 128;
                if (next % 2 == 0) {
                    state.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                stateChars = state.toCharArray();
            } else {
                stateChars = null;
            }
            char[] keyChars;
            if (key != null) {
                int next = index + 117;
                step = next % 128;
                if (next % 2 != 0) {
                    keyChars = key.toCharArray();
                } else {
                    keyChars = key.toCharArray();
                    try {
                        int unused = 23 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            } else {
                keyChars = null;
            }
            CipherState cipherState = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int stateLength = stateChars.length;
            char[] stateCopy = new char[stateLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength);
            keyCopy[0] ^= mask;
            stateCopy[2] += (char) shift;
            int dataLength = dataChars.length;
            char[] decoded = new char[dataLength];
            cipherState.position = 0;
            Throwable failure;
            while (true) {
                if (cipherState.position >= dataLength) {
                    out[0] = new String(decoded);
                    return;
                }
                Map methodCache;
                int firstIndex;
                int secondIndex;
                try {
                    Object[] args = {cipherState};
                    methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(353130590);
                    if (method == null) {
                        int classId = 53 - (ViewConfiguration.getPressedStateDuration() >> 16);
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(classId,
                                (char) (Long.signum(packedPosition) + 1),
                                1052 - MotionEvent.axisFromString(""));
                        Object[] name = new Object[1];
                        decodeBytes((byte) 0, (byte) 0, (short) 0, name);
                        method = type.getMethod((String) name[0], Object.class);
                        methodCache.put(353130590, method);
                    }
                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                    Object[] args2 = {cipherState};
                    Object method2 = methodCache.get(-691465544);
                    if (method2 == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize() >> 8) + 52,
                                (char) (TextUtils.indexOf("", '0', 0, 0) + 31655),
                                2112 - TextUtils.indexOf("", '0', 0, 0));
                        Object[] name = new Object[1];
                        decodeBytes((byte) 0, (byte) 0, (short) 1, name);
                        method2 = type.getMethod((String) name[0], Object.class);
                        methodCache.put(-691465544, method2);
                    }
                    secondIndex = (Integer) ((Method) method2).invoke(null, args2);
                } catch (Throwable th) {
                    failure = th;
                    break;
                }
                int keyProduct = keyCopy[cipherState.position % 4] * 32718;
                char stateChar = stateCopy[firstIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) stateChar;
                    args[1] = keyProduct;
                    args[0] = cipherState;
                    Object method = methodCache.get(-661413683);
                    if (method == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(40 - TextUtils.getOffsetAfter("", 0),
                                (char) (View.getDefaultSize(0, 0) + 46272), TextUtils.getTrimmedLength("") + 1700);
                        Object[] name = new Object[1];
                        decodeBytes((byte) 0, (byte) 0, (short) 0x35, name);
                        Class<?>[] parameterTypes = new Class<?>[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        method = type.getMethod((String) name[0], parameterTypes);
                        methodCache.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    failure = th;
                    break;
                }
                int secondProduct = keyCopy[secondIndex] * 32718;
                char secondStateChar = stateCopy[firstIndex];
                char nextChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) secondStateChar;
                    args[0] = secondProduct;
                    Object method = methodCache.get(902311227);
                    if (method == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 49,
                                (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                View.MeasureSpec.getSize(0) + 2982);
                        Object[] name = new Object[1];
                        decodeBytes((byte) 0, (byte) 0, (short) 0x34, name);
                        Class<?>[] parameterTypes = new Class<?>[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod((String) name[0], parameterTypes);
                        methodCache.put(902311227, method);
                    }
                    nextChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    failure = th;
                    break;
                }
                stateCopy[secondIndex] = nextChar;
                char current = keyCopy[secondIndex] = cipherState.current;
                int position = cipherState.position;
                decoded[position] = (char) (int) (current ^ dataChars[position] ^ (seedLong ^ 0x92f4e2a0773cbefeL)
                        ^ (int) (tintState ^ 0x92f4e2a0773cbefeL)
                        ^ (char) (int) (seedChar ^ 0x92f4e2a0773cbefeL));
                cipherState.position = position + 1;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initValues() {
        seedChar = 39202;
        seedLong = -7857406271031558402L;
        tintState = 2000469758;
    }

    public static StringDecoder4 fromBytes(byte[] bArr) {
        int i = counter + 85;
        counterNext = i % 128;
        boolean evenStep = i % 2 == 0;
        int length = bArr.length;
        if (evenStep ? 1 == length : length == 0) {
            FlagCodec empty = FlagCodec.INSTANCE;
            int i3 = counter + 9;
            counterNext = i3 % 128;
            if ((i3 % 2 == 0 ? 'J' : '0') == '0') {
                return empty;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            int i4 = 973498853 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            char tapTimeout = (char) (ViewConfiguration.getTapTimeout() >> 16);
            Object[] objArr = new Object[1];
            decodeChars(i4, "", "\u0000\u0000\u0000\u0000", "", tapTimeout, objArr);
            throw new IllegalStateException(((String) objArr[0]).intern());
        }
    }

    @Override
    public String toString() {
        Object[] objArr;
        int i = counter + 17;
        counterNext = i % 128;
        if ((i % 2 == 0 ? '1' : 'T') != 'T') {
            int normalizeMetaState = KeyEvent.normalizeMetaState(0);
            char packedPositionChild = (char) (32162 % ExpandableListView.getPackedPositionChild(0));
            objArr = new Object[1];
            decodeChars(normalizeMetaState, "", "\u0000\u0000\u0000\u0000", "", packedPositionChild, objArr);
        } else {
            int normalizeMetaState2 = KeyEvent.normalizeMetaState(0);
            char packedPositionChild2 = (char) (ExpandableListView.getPackedPositionChild(0) + 21302);
            objArr = new Object[1];
            decodeChars(normalizeMetaState2, "", "\u0000\u0000\u0000\u0000", "", packedPositionChild2, objArr);
        }
        String intern = ((String) objArr[0]).intern();
        int i2 = counter + 33;
        counterNext = i2 % 128;
        int i3 = i2 % 2;
        return intern;
    }

    @Override
    final boolean contentEquals(PayloadWriter other) {
        int i = counterNext + 93;
        int i1 = i % 128;
        counter = i1;
        int i2 = i % 2;
        if (!(other instanceof StringDecoder4)) {
            int i3 = i1 + 33;
            counterNext = i3 % 128;
            int i4 = i3 % 2;
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = counter + 1;
        int i2 = i % 128;
        counterNext = i2;
        int i3 = i % 2;
        int i4 = i2 + 77;
        counter = i4 % 128;
        if ((i4 % 2 != 0 ? 20 : 'L') != 20) {
            return -1;
        }
        try {
            int i5 = 81 / 0;
            return -1;
        } catch (Throwable th) {
            throw th;
        }
    }

    StringDecoder4() {}

    /** Builds a method name from the encoded table and stores it in objArr[0]. */
    private static void decodeBytes(byte b, byte b2, short s, Object[] objArr) {
        int i = 4 + (b * 2);
        int i2 = (1 - (b2 * 2));
        int i3 = (119 - s);
        byte[] bArr = new byte[i2];
        int i4 = 0;
        if (encoded == null) {
            i3 += -i2;
            i++;
        }
        while (true) {
            int i5 = i4 + 1;
            bArr[i4] = (byte) i3;
            if (i5 == i2) {
                objArr[0] = new String(bArr, 0);
                return;
            }
            i3 += -encoded[i];
            i++;
            i4 = i5;
        }
    }

    static void initEncoded() {
        encoded = new byte[]{};
        seed = 212;
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
