package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class CipherKeys4 extends Asn1Encodable {

    private static byte[] lookupBytes = null;
    private static int seed = 0;
    private static int decodeState = 0;
    private static int decodeStep = 1;
    private static int callState = 0;
    private static int callStep = 1;
    private static char[] bufferC4 = new char[]{};

    private KeySet keySet;
    private byte[] keyA;
    private byte[] keyB;
    private byte[] keyC;
    private int mode;

    private CipherKeys4(Asn1Sequence parcelWrapper) {
        this.mode = ByteNumber.from(parcelWrapper.get(0)).intValue();
        if (this.mode == 0) {
            ByteResource from = ByteResource.from(parcelWrapper.get(1));
            this.keyA = BitOps2.cloneBytes((byte[]) ByteResource.dispatch(new Object[]{from},-1479481065,1479481065,System.identityHashCode(from)));
            ByteResource from2 = ByteResource.from(parcelWrapper.get(2));
            this.keyB = BitOps2.cloneBytes((byte[]) ByteResource.dispatch(new Object[]{from2},-1479481065,1479481065,System.identityHashCode(from2)));
            ByteResource from3 = ByteResource.from(parcelWrapper.get(3));
            this.keyC = BitOps2.cloneBytes((byte[]) ByteResource.dispatch(new Object[]{from3},-1479481065,1479481065,System.identityHashCode(from3)));
            if (parcelWrapper.size() == 5) {
                this.keySet = (KeySet) KeySet.dispatch(new Object[]{parcelWrapper.get(4)},-2144410096,2144410098,(int) System.currentTimeMillis());
                return;
            }
            return;
        }
        int[] params = {};
        Object[] message = new Object[1];
        decode(true, params, "", message);
        throw new IllegalArgumentException(((String) message[0]).intern());
    }

    public CipherKeys4(byte[] keyA, byte[] keyB, byte[] keyC, KeySet keySet) {
        this.mode = 0;
        this.keyA = keyA;
        this.keyB = keyB;
        this.keyC = keyC;
        this.keySet = keySet;
    }

    static void initStatics() {
        lookupBytes = new byte[]{};
        seed = 27;
    }

    static {
        initStatics();
    }

    // Builds a string from the shared char table: optional per-char mapping,
    // mask-driven transform, rotation, reversal and shift.
    private static void decode(boolean reverse, int[] params, String mask, Object[] out) {
        try {
            int step = decodeStep + 57;
            decodeState = step % 128;
            if (step % 2 == 0) {
                byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
                IndexHolder indexHolder = new IndexHolder();
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = bufferC4;
                Throwable failure;
                decoding: {
                    if (source != null) {
                        int sourceLength = source.length;
                        char[] mapped = new char[sourceLength];
                        int next = decodeStep + 81;
                        decodeState = next % 128;
                        for (int i = 0; i < sourceLength; i++) {
                            char original = source[i];
                            char converted;
                            try {
                                Object[] args = {(int) original};
                                Map methodCache = ReflectCache.methodCache;
                                Object method = methodCache.get(436394827);
                                if (method == null) {
                                    Class owner = (Class) ReflectCache.loadClass(51
                                            - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 15254),
                                            424 - View.resolveSize(0, 0));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeBytes(first, second, (byte) second, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    methodCache.put(436394827, method);
                                }
                                converted = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            mapped[i] = converted;
                        }
                        source = mapped;
                    }
                    char[] chars = new char[length];
                    System.arraycopy(source, offset, chars, 0, length);
                    if (maskBytes != null) {
                        char[] masked = new char[length];
                        indexHolder.index = 0;
                        char previous = '\0';
                        while (true) {
                            int index = indexHolder.index;
                            if (index >= length) {
                                chars = masked;
                                break;
                            }
                            if (maskBytes[index] == 1) {
                                char current = chars[index];
                                char converted;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map methodCache = ReflectCache.methodCache;
                                    Object method = methodCache.get(927710185);
                                    if (method == null) {
                                        Class owner = (Class) ReflectCache.loadClass(34
                                                - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                                (char) (-1 - MotionEvent.axisFromString("")),
                                                1194 - (android.os.Process.myTid() >> 22));
                                        byte first = (byte) (seed & 5);
                                        byte second = (byte) (first - 1);
                                        Object[] name = new Object[1];
                                        decodeBytes(first, second, (byte) second, name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[2];
                                        types[1] = types[0] = int.class;
                                        method = owner.getMethod(methodName, types);
                                        methodCache.put(927710185, method);
                                    }
                                    converted = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decoding;
                                }
                                masked[index] = converted;
                            } else {
                                char current = chars[index];
                                char converted;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) current;
                                    Map methodCache = ReflectCache.methodCache;
                                    Object method = methodCache.get(2014389375);
                                    if (method == null) {
                                        Class owner = (Class) ReflectCache.loadClass((android.os.Process.myTid()
                                                >> 22) + 69, (char) (View.getDefaultSize(0, 0) + 32226),
                                                933 - TextUtils.lastIndexOf("", '0'));
                                        byte first = (byte) (seed & 0x77);
                                        byte second = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeBytes(first, second, (byte) second, name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[2];
                                        types[1] = types[0] = int.class;
                                        method = owner.getMethod(methodName, types);
                                        methodCache.put(2014389375, method);
                                    }
                                    converted = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decoding;
                                }
                                masked[index] = converted;
                                int next = decodeState + 77;
                                decodeStep = next % 128;
                            }
                            previous = masked[indexHolder.index];
                            // Advances the shared index
                            try {
                                Object[] args = new Object[2];
                                args[1] = indexHolder;
                                args[0] = indexHolder;
                                Map methodCache = ReflectCache.methodCache;
                                Object method = methodCache.get(625315228);
                                if (method == null) {
                                    method = ((Class) ReflectCache.loadClass(51
                                            - Gravity.getAbsoluteGravity(0, 0), (char) View.getDefaultSize(0, 0),
                                            40 - ImageFormat.getBitsPerPixel(0)))
                                            .getMethod("", Object.class, Object.class);
                                    methodCache.put(625315228, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                        }
                    }
                    if (rotation > 0) {
                        int next = decodeStep + 17;
                        decodeState = next % 128;
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                    if (reverse) {
                        int next = decodeStep + 99;
                        decodeState = next % 128;
                        char[] reversed = new char[length];
                        int index = 0;
                        while (true) {
                            indexHolder.index = index;
                            index = indexHolder.index;
                            if (index >= length) {
                                break;
                            }
                            reversed[index] = chars[length - index - 1];
                            index++;
                        }
                        chars = reversed;
                    }
                    if (shift > 0) {
                        int index = 0;
                        while (true) {
                            indexHolder.index = index;
                            index = indexHolder.index;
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
            }
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object keySetOf(Object[] objArr) {
        CipherKeys4 cipherKeys4 = (CipherKeys4) objArr[0];
        int i = callState + 97;
        callStep = i % 128;
        KeySet keySet2 = cipherKeys4.keySet;
        if (i % 2 != 0) {
            return keySet2;
        }
        throw null;
    }

    public static CipherKeys4 wrap(Object obj) {
        if (obj instanceof CipherKeys4) {
            int i = callState + 31;
            int step = callStep = i % 128;
            CipherKeys4 cipherKeys4 = (CipherKeys4) obj;
            int i2 = step + 111;
            callState = i2 % 128;
            if (i2 % 2 == 0) {
                return cipherKeys4;
            }
            throw null;
        }
        if (obj != null) {
            CipherKeys4 cipherKeys4 = new CipherKeys4(Asn1Sequence.from(obj));
            int i = callState + 21;
            callStep = i % 128;
            return cipherKeys4;
        }
        return null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        Asn1EncodableVector argumentList = new Asn1EncodableVector();
        argumentList.add(new ByteNumber(this.mode));
        argumentList.add(new ReflectiveCodec(this.keyA));
        argumentList.add(new ReflectiveCodec(this.keyB));
        argumentList.add(new ReflectiveCodec(this.keyC));
        if (this.keySet != null) {
            KeySet keySet2 = this.keySet;
            argumentList.add(new KeySet((byte[]) KeySet.dispatch(new Object[]{keySet2},-1384309795,1384309796,System.identityHashCode(keySet2))));
            int i = callStep + 117;
            callState = i % 128;
        }
        DerSequence adapter = new DerSequence(argumentList);
        int i2 = callStep + 53;
        callState = i2 % 128;
        return adapter;
    }

    public final byte[] copyKeyA() {
        int i = callStep + 49;
        callState = i % 128;
        byte[] bytes = BitOps2.cloneBytes(this.keyA);
        int i2 = callStep + 77;
        callState = i2 % 128;
        if (i2 % 2 == 0) {
            return bytes;
        }
        throw null;
    }

    public final byte[] copyKeyB() {
        int i = callStep + 105;
        callState = i % 128;
        if (i % 2 == 0) {
            return BitOps2.cloneBytes(this.keyB);
        }
        BitOps2.cloneBytes(this.keyB);
        throw null;
    }

    public final byte[] copyKeyC() {
        int i = callStep + 29;
        callState = i % 128;
        byte[] bytes = BitOps2.cloneBytes(this.keyC);
        int i2 = callStep + 11;
        callState = i2 % 128;
        return bytes;
    }

    public final KeySet getKeySet() {
        return (KeySet) dispatch(new Object[]{this},-1145679472,1145679472,System.identityHashCode(this));
    }

    public static Object dispatch(Object[] args, int key0, int key1, int key2) {
        return keySetOf(args);
    }

    // Builds a string from the lookup table by running differences
    private static void decodeBytes(short start, int offset, short count, Object[] out) {
        byte[] table = lookupBytes;
        int index = offset * 2 + 4;
        int size = 1 - count * 4;
        int value = start * 3 + 65;
        byte[] result = new byte[size];
        int position = 0;
        if (table == null) {
            value = -value + index++;
        }
        while (true) {
            int next = position + 1;
            result[position] = (byte) value;
            if (next == size) {
                out[0] = new String(result, 0);
                return;
            }
            byte delta = table[index];
            index++;
            value = -delta + value;
            position = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
