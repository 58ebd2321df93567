package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class ObfuscatedStringDecoder2 extends ByteStringImpl {
    private static byte[] keyBytes6;
    private static int keyOffset;
    private static int stateIndexA = 0;
    private static int stateIndexB = 1;
    private static int stepA = 0;
    private static int stepB = 1;
    private static char seedChar = '\u59cd';
    private static char[] tableChars = new char[0];

    static {
        initKeys();
    }

    public ObfuscatedStringDecoder2(ByteString source) {
        super(source.getString());
    }

    // Builds a method name from the key bytes; the name is used for reflective lookups
    private static void decodeStringKey(short lengthSeed, byte valueSeed, byte offsetSeed, Object[] out) {
        int value = valueSeed * 2 + 112;
        byte[] keyBytes = keyBytes6;
        int offset = offsetSeed * 2 + 4;
        int size = 1 - lengthSeed * 4;
        byte[] bytes = new byte[size];
        int index;
        if (keyBytes == null) {
            index = 0;
            value = size + offset++;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (++index == size) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = keyBytes[offset];
            offset++;
            value = delta + value;
        }
    }

    // Decodes character pairs against a square table whose helpers are resolved by reflection
    private static void decryptChars(byte shift, String encoded, int length, Object[] out) {
        try {
            int counter = stateIndexA + 91;
            stateIndexB = counter % 128;
            if (counter % 2 != 0) {
                Object source;
                if (encoded != null) {
                    source = encoded.toCharArray();
                    int next = stateIndexB + 67;
                    stateIndexA = next % 128;
                    int parity = next % 2;
                } else {
                    source = encoded;
                }
                char[] input = (char[]) source;
                IndexState state = new IndexState();
                char[] table = tableChars;
                Throwable failure;
                decode: {
                    if ((table != null ? 1 : 0) == 1) {
                        int tableLength = table.length;
                        char[] mappedTable = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            int step = stateIndexA + 57;
                            stateIndexB = step % 128;
                            int parity = step % 2;
                            char tableChar = table[index];
                            char mapped;
                            try {
                                Object[] args = {(int) tableChar};
                                Map cache = Reflector.cache;
                                Object method = cache.get(-2089971396);
                                if (method == null) {
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class ownerClass = (Class) Reflector.resolveClass(38
                                            - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            (char) (58892 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                            TextUtils.lastIndexOf("", '0') + 2038);
                                    byte lengthSeed = (byte) 0;
                                    byte valueSeed = (byte) (lengthSeed + 2);
                                    Object[] nameOut = new Object[1];
                                    decodeStringKey(lengthSeed, valueSeed, (byte) (valueSeed - 2), nameOut);
                                    method = ownerClass.getMethod((String) nameOut[0], int.class);
                                    cache.put(-2089971396, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mappedTable[index] = mapped;
                        }
                        table = mappedTable;
                    }
                    char seed = seedChar;
                    char size;
                    try {
                        Object[] args = {(int) seed};
                        Map cache = Reflector.cache;
                        Object method = cache.get(-2089971396);
                        if (method == null) {
                            int classSeed = 38 - (android.os.Process.myTid() >> 22);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class ownerClass = (Class) Reflector.resolveClass(classSeed,
                                    (char) (58893 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                    (ViewConfiguration.getEdgeSlop() >> 16) + 2037);
                            byte lengthSeed = (byte) 0;
                            byte valueSeed = (byte) (lengthSeed + 2);
                            Object[] nameOut = new Object[1];
                            decodeStringKey(lengthSeed, valueSeed, (byte) (valueSeed - 2), nameOut);
                            method = ownerClass.getMethod((String) nameOut[0], int.class);
                            cache.put(-2089971396, method);
                        }
                        size = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    char[] result = new char[length];
                    int pairLimit;
                    if ((length % 2 != 0 ? 0 : 1) != 1) {
                        pairLimit = length - 1;
                        result[pairLimit] = (char) (input[pairLimit] - shift);
                    } else {
                        pairLimit = length;
                    }
                    if ((pairLimit > 1 ? 21 : 95) == 21) {
                        state.pos = 0;
                        while (true) {
                            int pos = state.pos;
                            if ((pos < pairLimit ? 0 : 1) == 1) {
                                break;
                            }
                            char first = input[pos];
                            state.first = first;
                            char second = input[pos + 1];
                            state.second = second;
                            if ((first == second ? 54 : 30) != 54) {
                                Map cache;
                                int probe;
                                try {
                                    Object[] args = new Object[13];
                                    args[12] = state;
                                    args[11] = (int) size;
                                    args[10] = state;
                                    args[9] = state;
                                    args[8] = (int) size;
                                    args[7] = state;
                                    args[6] = state;
                                    args[5] = (int) size;
                                    args[4] = state;
                                    args[3] = state;
                                    args[2] = (int) size;
                                    args[1] = state;
                                    args[0] = state;
                                    cache = Reflector.cache;
                                    Object method = cache.get(-2029485309);
                                    if (method == null) {
                                        int classSeed = 48 - KeyEvent.normalizeMetaState(0);
                                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                        Class ownerClass = (Class) Reflector.resolveClass(classSeed,
                                                (char) ((elapsedRealtimeNanos < 0L ? -1
                                                : elapsedRealtimeNanos == 0L ? 0 : 1) - 1),
                                                (ViewConfiguration.getScrollBarSize() >> 8) + 2728);
                                        byte lengthSeed = (byte) 0;
                                        byte valueSeed = (byte) (lengthSeed + 1);
                                        Object[] nameOut = new Object[1];
                                        decodeStringKey(lengthSeed, valueSeed, (byte) (valueSeed - 1), nameOut);
                                        String methodName = (String) nameOut[0];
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
                                        method = ownerClass.getMethod(methodName, parameterTypes);
                                        cache.put(-2029485309, method);
                                    }
                                    probe = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int rowA = state.rowA;
                                if (probe == rowA) {
                                    int firstIndex;
                                    try {
                                        Object[] args = new Object[11];
                                        args[10] = state;
                                        args[9] = (int) size;
                                        args[8] = state;
                                        args[7] = (int) size;
                                        args[6] = (int) size;
                                        args[5] = state;
                                        args[4] = state;
                                        args[3] = (int) size;
                                        args[2] = (int) size;
                                        args[1] = state;
                                        args[0] = state;
                                        Object method = cache.get(1124461150);
                                        if (method == null) {
                                            Class ownerClass = (Class) Reflector.resolveClass(TextUtils.indexOf("",
                                                    "", 0) + 53, (char) TextUtils.indexOf("", "", 0, 0),
                                                    1053 - (ViewConfiguration.getScrollBarSize() >> 8));
                                            byte lengthSeed = (byte) 0;
                                            byte valueSeed = (byte) lengthSeed;
                                            Object[] nameOut = new Object[1];
                                            decodeStringKey(lengthSeed, valueSeed, (byte) valueSeed, nameOut);
                                            String methodName = (String) nameOut[0];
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
                                            method = ownerClass.getMethod(methodName, parameterTypes);
                                            cache.put(1124461150, method);
                                        }
                                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable e) {
                                        failure = e;
                                        break decode;
                                    }
                                    int secondIndex = state.colB * size + state.rowA;
                                    int at = state.pos;
                                    result[at] = table[firstIndex];
                                    result[at + 1] = table[secondIndex];
                                } else {
                                    int colA = state.colA;
                                    int colB = state.colB;
                                    if (colA == colB) {
                                        int shiftedRowB = state.rowB = (state.rowB + size - 1) % size;
                                        int shiftedRowA = state.rowA = (rowA + size - 1) % size;
                                        int at = state.pos;
                                        result[at] = table[colA * size + shiftedRowB];
                                        result[at + 1] = table[colB * size + shiftedRowA];
                                    } else {
                                        int secondIndex = colB * size + state.rowB;
                                        int at = state.pos;
                                        result[at] = table[colA * size + rowA];
                                        result[at + 1] = table[secondIndex];
                                    }
                                }
                            } else {
                                result[pos] = (char) (first - shift);
                                pos++;
                                result[pos] = (char) (second - shift);
                            }
                            state.pos += 2;
                        }
                    }
                    int index = 0;
                    while ((index < length ? 70 : 90) == 70) {
                        int step = stateIndexB + 103;
                        stateIndexA = step % 128;
                        if ((step % 2 != 0 ? 0 : 1) != 1) {
                            result[index] ^= 0x907;
                            index += 71;
                            continue;
                        }
                        result[index] ^= 0x359a;
                        index++;
                    }
                    out[0] = new String(result);
                    return;
                }
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static void initKeys() {
        keyBytes6 = new byte[]{};
        keyOffset = 225;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        byte shift = (byte) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 25);
        int length = 23 - (android.os.Process.myTid() >> 22);
        Object[] out = new Object[1];
        decryptChars(shift, "", length, out);
        String text = builder.append(((String) out[0]).intern()).append(getString()).toString();
        int step = stepA + 53;
        stepB = step % 128;
        if ((step % 2 == 0 ? 28 : 57) != 28) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
