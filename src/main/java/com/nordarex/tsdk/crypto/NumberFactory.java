package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class NumberFactory extends Context2.Binary {

    private static byte[] keyBytes;
    private static int stateSeed;
    private static char[] charTable;

    private static int counterA;
    private static int counterB;
    private static int cursor;
    private static int phase;

    private BoolExpr expression = new BoolExpr(this, null, null);

    static {
        initKeyBytes();
        counterA = 0;
        counterB = 1;
        cursor = 0;
        phase = 1;
        initCharTable();
        new LimbNumber(Constants.ONE);
        int i = phase + 121;
        cursor = i % 128;
        if ((i % 2 != 0 ? 'Z' : '?') != 'Z') {
        } else {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Builds a string from the character table: optional per-character mapping,
    // rotation, reversal and subtraction of a fixed amount.
    private static void decodeString(int[] offsets, String encoded, boolean reverse, Object[] out) {
        try {
            Object source = encoded;
            if (encoded != null) {
                int step = counterB + 101;
                counterA = step % 128;
                int parity = step % 2;
                source = encoded.getBytes("");
            }
            byte[] bytes = (byte[]) source;
            DecodeState state = new DecodeState();
            int offset = offsets[0];
            int len = offsets[1];
            int sep = offsets[2];
            int shift = offsets[3];

            char[] table = NumberFactory.charTable;
            Throwable error;
            decode:
            {
                if (table != null) {
                    int tableLen = table.length;
                    char[] tmp = new char[tableLen];
                    int i = 0;
                    while (i < tableLen) {
                        int step = counterB + 77;
                        counterA = step % 128;
                        if ((step % 2 != 0 ? 22 : 13) != 22) {
                            char c = table[i];
                            char mapped;
                            try {
                                Object[] args = {(int) c};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    int classId = 51 - Color.green(0);
                                    long packed = ExpandableListView.getPackedPositionForGroup(0);
                                    Class owner = (Class) ReflectionCache.loadClass(classId,
                                            (char) (15254 - (packed < 0L ? -1 : packed == 0L ? 0 : 1)),
                                            424 - TextUtils.getOffsetAfter("", 0));
                                    byte zero = (byte) 0;
                                    byte same = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildKeyName(zero, same, (byte) same, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            tmp[i] = mapped;
                            i++;
                        } else {
                            char c = table[i];
                            char mapped;
                            try {
                                Object[] args = {(int) c};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    int classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 51;
                                    long uptime = SystemClock.elapsedRealtime();
                                    Class owner = (Class) ReflectionCache.loadClass(classId,
                                            (char) (15255 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
                                            424 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    byte zero = (byte) 0;
                                    byte same = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildKeyName(zero, same, (byte) same, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            tmp[i] = mapped;
                            i /= 0;
                        }
                    }
                    table = tmp;
                }

                char[] chunk = new char[len];
                System.arraycopy(table, offset, chunk, 0, len);

                boolean hasBytes = bytes != null;

                if (hasBytes) {
                    int i = counterA + 39;
                    counterB = i % 128;
                    int parity = i % 2;
                    char[] result = new char[len];
                    state.index = 0;
                    int next = counterB + 53;
                    counterA = next % 128;
                    int nextParity = next % 2;
                    char tmp = '\u0000';

                    while (true) {
                        if ((state.index < len ? 'K' : ';') != 'K') {
                            chunk = result;
                            break;
                        }
                        int step = counterB + 33;
                        counterA = step % 128;
                        int stepParity = step % 2;
                        int idx = state.index;
                        if (bytes[idx] == 1) {
                            char c2 = chunk[idx];
                            char mapped;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) tmp;
                                args[0] = (int) c2;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(34
                                            - TextUtils.getTrimmedLength(""), (char) KeyEvent.normalizeMetaState(0),
                                            ExpandableListView.getPackedPositionGroup(0L) + 1194);
                                    byte zero = (byte) 0;
                                    byte one = (byte) (zero + 1);
                                    Object[] name = new Object[1];
                                    buildKeyName(zero, one, (byte) (one - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = owner.getMethod(methodName, types);
                                    cache.put(927710185, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            result[idx] = mapped;
                        } else {
                            char c2 = chunk[idx];
                            char mapped;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) tmp;
                                args[0] = (int) c2;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout()
                                            >> 16) + 69,
                                            (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 32226),
                                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 934);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    buildKeyName(zero, (byte) (zero | 0x13), zero, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[2];
                                    types[1] = types[0] = int.class;
                                    method = owner.getMethod(methodName, types);
                                    cache.put(2014389375, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            result[idx] = mapped;
                        }
                        tmp = result[state.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                int classId = TextUtils.indexOf("", '0') + 52;
                                char key = (char) TextUtils.getCapsMode("", 0, 0);
                                float length = PointF.length(0.0F, 0.0F);
                                method = ((Class) ReflectionCache.loadClass(classId, key,
                                        41 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break decode;
                        }
                    }
                }

                if (shift > 0) {
                    char[] swap = new char[len];
                    System.arraycopy(chunk, 0, swap, 0, len);
                    int cut = len - shift;
                    System.arraycopy(swap, 0, chunk, cut, shift);
                    System.arraycopy(swap, shift, chunk, 0, cut);
                }

                if ((reverse ? 'O' : '/') == 'O') {
                    char[] rev = new char[len];
                    int i = 0;
                    while (true) {
                        state.index = i;
                        i = state.index;
                        if (i >= len) {
                            break;
                        }
                        int step = counterB + 67;
                        counterA = step % 128;
                        int parity = step % 2;
                        int idx = len - i - 1;
                        rev[i] = chunk[idx];
                        i++;
                    }
                    int step = counterA + 31;
                    counterB = step % 128;
                    int parity = step % 2;
                    chunk = rev;
                }

                if (sep > 0) {
                    int i = 0;
                    while (true) {
                        state.index = i;
                        i = state.index;
                        if (i >= len) {
                            break;
                        }
                        int step = counterA + 107;
                        counterB = step % 128;
                        if ((step % 2 != 0 ? '\b' : 31) != '\b') {
                            int shifted = i << 0;
                            chunk[i] = (char) (chunk[i] % offsets[5]);
                            i = shifted;
                        } else {
                            chunk[i] = (char) (chunk[i] - offsets[2]);
                            i++;
                        }

                    }
                }

                out[0] = new String(chunk);
                return;
            }
            // Reflective failures surface their underlying cause when there is one
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Object dispatch(Object[] arg, int tag, int key, int mode) {
        NumberFactory instance = (NumberFactory) arg[0];
        int start = phase;
        int first = start + 73;
        cursor = first % 128;
        int firstParity = first % 2;
        int second = start + 53;
        cursor = second % 128;
        int secondParity = second % 2;

        return (int) 131;
    }

    static void initCharTable() {
        charTable = new char[]{};
    }

    @Override
    public final KeyPair2 getInfinity() {
        int start = phase;
        int first = start + 15;
        cursor = first % 128;
        int firstParity = first % 2;
        BoolExpr node = this.expression;
        int second = start + 83;
        cursor = second % 128;
        if ((second % 2 != 0 ? 0 : 1) != 0) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
        BoolExpr node = new BoolExpr(this, first, second);
        int step = phase + 5;
        cursor = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger integer) {
        LimbNumber value = new LimbNumber(integer);
        int step = phase + 7;
        cursor = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            try {
                int failure = 56 / 0;
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    @Override
    public final int getFieldSize() {
        int hash = System.identityHashCode(this);
        int size = (Integer) dispatch(new Object[]{this}, 1996515449, -1996515449, hash);
        return size;
    }

    @Override
    public final boolean supportsCoordinateSystem(int mode) {
        int start = phase;
        int step = start + 33;
        cursor = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            if (mode != 6) {
                start += 45;
                cursor = start % 128;
                int parity = start % 2;
                return false;
            }
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        NumberFactory copy = new NumberFactory();
        int step = cursor + 81;
        phase = step % 128;
        if ((step % 2 == 0 ? 88 : 56) != 88) {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public NumberFactory() {
        super(131, 2, 3, 8);

        // The parameters are decoded from the string table
        int[] firstOffsets = {};
        Object[] first = new Object[1];
        decodeString(firstOffsets, "",
                true, first);
        byte[] firstBytes = Base64Codec.decode(((String) first[0]).intern());
        coefficientA = fromBigInteger(new BigInteger(1, firstBytes));

        int[] secondOffsets = {};
        Object[] second = new Object[1];
        decodeString(secondOffsets, "",
                false, second);
        byte[] secondBytes = Base64Codec.decode(((String) second[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, secondBytes));

        int[] thirdOffsets = {};
        Object[] third = new Object[1];
        decodeString(thirdOffsets, "",
                false, third);
        byte[] thirdBytes = Base64Codec.decode(((String) third[0]).intern());
        order = new BigInteger(1, thirdBytes);
        cofactor = BigInteger.valueOf(2L);
        coordinateSystem = 6;
    }

    // Builds a method name from the key bytes, starting at a computed offset
    private static void buildKeyName(byte offsetSeed, int valueSeed, int lengthSeed, Object[] result) {
        byte[] source = keyBytes;
        int position = offsetSeed * 2 + 4;
        int length = lengthSeed * 3 + 1;
        int value = valueSeed * 3 + 65;
        byte[] name = new byte[length];
        int last = length - 1;
        int index;
        if (source == null) {
            position++;
            value += last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            name[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                result[0] = new String(name, 0);
                return;
            }
            byte delta = source[position];
            position++;
            value = delta + value;
            index = nextIndex;
        }
    }

    static void initKeyBytes() {
        keyBytes = new byte[]{};
        stateSeed = 82;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
