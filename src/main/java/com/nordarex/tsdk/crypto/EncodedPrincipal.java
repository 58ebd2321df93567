package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Map;

public final class EncodedPrincipal extends DistinguishedName implements Principal {
    private static byte[] encodedTable = null;
    private static int tableOffset;
    private static int sequenceBase = 0;
    private static int sequenceIndex = 1;
    private static int flowBase = 0;
    private static int flowIndex = 1;
    private static char keyChar = (char) 49237;
    private static long keyLong = -7857406271031558402L;
    private static int keyInt = 2000469758;

    public EncodedPrincipal(Chain chain) {
        super((Asn1Sequence) chain.getSequence());
    }

    @Override
    public final String getName() {
        int entry = flowBase + 67;
        flowIndex = entry % 128;
        String name = toString();
        int exit = flowBase + 51;
        flowIndex = exit % 128;
        if (exit % 2 == 0) {
            int trap = 31 / 0;
            return name;
        }
        return name;
    }

    @Override
    public final byte[] getEncoded() {
        int branch = flowBase + 49;
        flowIndex = branch % 128;
        boolean even = branch % 2 == 0;
        byte[] encoded;
        try {
            String name;
            if (!even) {
                int offset = Color.alpha(0) + 1012726568;
                long nanos = SystemClock.elapsedRealtimeNanos();
                char seed = (char) ((nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 52737);
                Object[] out = new Object[1];
                decodeString(offset, "", "\u0000\u0000\u0000\u0000", "", seed, out);
                name = ((String) out[0]).intern();
            } else {
                int offset = 1012726568 >>> Color.alpha(1);
                long nanos = SystemClock.elapsedRealtimeNanos();
                char seed = (char) (52737 >>> (nanos < 0L ? -1 : nanos == 0L ? 0 : 1));
                Object[] out = new Object[1];
                decodeString(offset, "", "\u0000\u0000\u0000\u0000", "", seed, out);
                name = ((String) out[0]).intern();
            }
            encoded = getEncoded(name);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        int check = flowBase + 19;
        flowIndex = check % 128;
        if (check % 2 != 0) {
            return encoded;
        }
        throw null;
    }

    private static void decodeString(int offset, String keyText, String tableText, String dataText, char seed, Object[] out) {
        try {
            char[] data;
            if (dataText == null) {
                data = null;
            } else {
                sequenceIndex = (sequenceBase + 63) % 128;
                data = dataText.toCharArray();
            }
            char[] table;
            if (tableText == null) {
                table = null;
            } else {
                table = tableText.toCharArray();
                sequenceIndex = (sequenceBase + 49) % 128;
            }
            char[] key;
            if (keyText == null) {
                key = null;
            } else {
                sequenceIndex = (sequenceBase + 69) % 128;
                key = keyText.toCharArray();
            }
            CipherState state = new CipherState();
            int keyLength = key.length;
            char[] keyBuf = new char[keyLength];
            int tableLength = table.length;
            char[] tableBuf = new char[tableLength];
            System.arraycopy(key, 0, keyBuf, 0, keyLength);
            System.arraycopy(table, 0, tableBuf, 0, tableLength);
            keyBuf[0] ^= seed;
            tableBuf[2] += (char) offset;
            int dataLength = data.length;
            char[] result = new char[dataLength];
            state.index = 0;
            while (state.index < dataLength) {
                try {
                    // Helper methods are resolved reflectively once and cached by key.
                    Map methods = ReflectionCache.methods;
                    Object tableIndexMethod = methods.get(353130590);
                    if (tableIndexMethod == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(
                                53 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                (char) View.MeasureSpec.getSize(0),
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1052);
                        Object[] methodName = new Object[1];
                        decodeChunk((short) 0, (byte) 0, (byte) -1, methodName);
                        tableIndexMethod = owner.getMethod((String) methodName[0], Object.class);
                        methods.put(353130590, tableIndexMethod);
                    }
                    int tableIndex = (Integer) ((Method) tableIndexMethod).invoke(null, state);

                    Object keyIndexMethod = methods.get(-691465544);
                    if (keyIndexMethod == null) {
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        float minVolume = AudioTrack.getMinVolume();
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(
                                (nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 51,
                                (char) (TextUtils.indexOf("", "", 0, 0) + 31654),
                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 2113);
                        Object[] methodName = new Object[1];
                        decodeChunk((short) 0, (byte) 1, (byte) -1, methodName);
                        keyIndexMethod = owner.getMethod((String) methodName[0], Object.class);
                        methods.put(-691465544, keyIndexMethod);
                    }
                    int keyIndex = (Integer) ((Method) keyIndexMethod).invoke(null, state);

                    int keyProduct = keyBuf[state.index % 4] * 32718;
                    char tableChar = tableBuf[tableIndex];
                    Object stepMethod = methods.get(-661413683);
                    if (stepMethod == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(
                                40 - View.MeasureSpec.getSize(0),
                                (char) (((Process.getThreadPriority(0) + 20) >> 6) + 46272),
                                1700 - View.MeasureSpec.getMode(0));
                        Object[] methodName = new Object[1];
                        decodeChunk((short) 0, (byte) 0x35, (byte) -1, methodName);
                        stepMethod = owner.getMethod((String) methodName[0], Object.class, int.class, int.class);
                        methods.put(-661413683, stepMethod);
                    }
                    ((Method) stepMethod).invoke(null, state, keyProduct, (int) tableChar);

                    int mixProduct = keyBuf[keyIndex] * 32718;
                    char mixChar = tableBuf[tableIndex];
                    Object mixMethod = methods.get(902311227);
                    if (mixMethod == null) {
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(
                                49 - Color.green(0),
                                (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 2982);
                        Object[] methodName = new Object[1];
                        decodeChunk((short) 0, (byte) 0x34, (byte) -1, methodName);
                        mixMethod = owner.getMethod((String) methodName[0], int.class, int.class);
                        methods.put(902311227, mixMethod);
                    }
                    char mixed = (Character) ((Method) mixMethod).invoke(null, mixProduct, (int) mixChar);

                    tableBuf[keyIndex] = mixed;
                    char current = keyBuf[keyIndex] = state.current;
                    int position = state.index;
                    result[position] = (char) (int) (current ^ data[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                    state.index = position + 1;
                    sequenceIndex = (sequenceBase + 13) % 128;
                } catch (Throwable e) {
                    // Reflective failures surface their underlying cause.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void decodeChunk(short count, byte start, byte offset, Object[] out) {
        byte[] table = encodedTable;
        int value = 119 - start;
        int index = offset + 4;
        int length = 1 - count * 3;
        byte[] result = new byte[length];
        int position = 0;
        if (table == null) {
            value += index;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            if (++position == length) {
                out[0] = new String(result, 0);
                return;
            }
            value += table[index];
        }
    }

    static void initEncodedTable() {
        encodedTable = new byte[]{};
        tableOffset = 19;
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initEncodedTable();
    }
}
