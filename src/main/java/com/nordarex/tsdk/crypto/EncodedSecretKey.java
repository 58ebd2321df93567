package com.nordarex.tsdk.crypto;

import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Key whose encoded bytes are derived lazily from its slot and cached.
 */
public final class EncodedSecretKey implements PublicKeyAlias {
    private transient SingleByteSlot slot;
    private transient byte[] encodedData;
    private transient String algorithm;
    private static int seed;
    private static char keyChar;
    private static long keyLong;
    private static int keyInt;
    private static int cursorB;
    private static byte[] dataTable;
    private static int stateIndex;
    private static int cursorA;
    private static int stateNext;
    static {
        initStatics();
        EncodedSecretKey.cursorA = 0;
        EncodedSecretKey.cursorB = 1;
        EncodedSecretKey.stateIndex = 0;
        EncodedSecretKey.stateNext = 1;
        EncodedSecretKey.keyChar = '\u1e44';
        EncodedSecretKey.keyLong = 0x92f4e2a0773cbefeL;
        EncodedSecretKey.keyInt = 2000469758;
    }

    @Override
    public final String getFormat() {
        int step = stateIndex + 9;
        stateNext = step % 128;
        int shift = -216697290 - (android.os.Process.myPid() >> 22);
        char mask = (char) (AndroidCharacter.getMirror('0') + 56361);
        Object[] out = new Object[1];
        decodeString(shift, "", "\u0000\u0000\u0000\u0000", "", mask, out);
        final String decodedStringResult = ((String) out[0]).intern();
        int next = stateIndex + 61;
        stateNext = next % 128;
        return decodedStringResult;
    }

    @Override
    public final byte[] getEncoded() {
        return (byte[]) resolveBytes(new Object[]{this}, -66610189, 66610189, System.identityHashCode(this));
    }

    @Override
    public final String getAlgorithm() {
        int step = stateNext + 97;
        int index = stateIndex = step % 128;
        String algorithm = this.algorithm;
        int next = index + 107;
        stateNext = next % 128;
        // counter parity check: the even branch throws
        if (next % 2 != 0) {
            return algorithm;
        }
        throw new NullPointerException();
    }

    @Override
    public final int hashCode() {
        int step = stateIndex + 61;
        stateNext = step % 128;
        int hash = ByteArrays.hash((byte[]) resolveBytes(new Object[]{this}, -66610189, 66610189,
                System.identityHashCode(this)));
        // counter parity check: the even branch throws
        if (step % 2 != 0) {
            return hash;
        }
        throw new NullPointerException();
    }

    @Override
    public final boolean equals(final Object o) {
        int index = stateIndex;
        int step = index + 95;
        stateNext = step % 128;
        if (o != this) {
            if (o instanceof EncodedSecretKey) {
                EncodedSecretKey other = (EncodedSecretKey) o;
                return ByteArrays.equal(
                        (byte[]) resolveBytes(new Object[]{this}, -66610189, 66610189, System.identityHashCode(this)),
                        (byte[]) resolveBytes(new Object[]{other}, -66610189, 66610189, System.identityHashCode(other)));
            }
            return false;
        }
        index += 23;
        stateNext = index % 128;
        // counter parity check: the even branch throws
        if (index % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return true;
    }

    /**
     * Returns a copy of the encoded bytes of the key in {@code args[0]}, encoding them on first use.
     */
    public static Object resolveBytes(Object[] args, int code, int negatedCode, int identity) {
        EncodedSecretKey key = (EncodedSecretKey) args[0];
        int step = stateNext + 101;
        int index = step % 128;
        stateIndex = index;
        if (key.encodedData == null) {
            index += 65;
            stateNext = index % 128;
            key.encodedData = KeyEncoder.encode(key.slot);
            int next = stateNext + 49;
            stateIndex = next % 128;
        }
        return ByteArrays.copy(key.encodedData);
    }

    private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
        int step = stateIndex + 9;
        stateNext = step % 128;
        boolean even = step % 2 == 0;
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject((byte[]) resolveBytes(new Object[]{this}, -66610189, 66610189,
                System.identityHashCode(this)));
        // counter parity check: the even branch throws
        if (even) {
            throw new NullPointerException();
        }
    }

    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int step = stateNext + 3;
        stateIndex = step % 128;
        objectInputStream.defaultReadObject();
        load(PrivateKeyInfo.getInstance((byte[]) objectInputStream.readObject()));
        int next = stateNext + 63;
        stateIndex = next % 128;
        // counter parity check: the odd branch throws
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
    }

    private void bindSlot(final SingleByteSlot slot0) {
        int step = stateIndex + 41;
        stateNext = step % 128;
        boolean odd = step % 2 != 0;
        this.slot = slot0;
        this.algorithm = StringDecoder21.toUpperAscii(((ResultCode) ContextHolder2.dispatch(new Object[]{slot0}, 853418037,
                -853418037, System.identityHashCode(slot0))).getName());
        // counter parity check: the even branch throws
        if (!odd) {
            throw new NullPointerException();
        }
    }

    private void load(final PrivateKeyInfo keyInfo) throws IOException {
        int step = stateIndex + 43;
        stateNext = step % 128;
        bindSlot((SingleByteSlot) KeyInfoParser.parse(keyInfo));
        int next = stateIndex + 37;
        stateNext = next % 128;
        // counter parity check: the even branch throws
        if (next % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public EncodedSecretKey(final PrivateKeyInfo keyInfo) throws IOException {
        load(keyInfo);
    }

    private static void unpackString(final short base, final int shift, final short count, final Object[] out) {
        final byte[] decodeTable = dataTable;
        final int length = count * 4 + 1;
        int n = base + 66;
        int index = 4 - shift * 4;
        final byte[] retArr = new byte[length];
        int writeIndex = -1;
        final int finalPos = length - 1;
        if (decodeTable == null) {
            n = index + finalPos;
            index++;
            writeIndex = -1;
        }
        while (true) {
            writeIndex++;
            retArr[writeIndex] = (byte) n;
            if (writeIndex == finalPos) {
                out[0] = new String(retArr, 0);
                return;
            }
            byte delta = decodeTable[index];
            index++;
            n = delta + n;
        }
    }

    private static void decodeString(final int shift, final String seedText, final String keyText, final String data,
                                     final char mask, final Object[] out) {
        try {
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] keyChars;
            if (keyText != null) {
                int step = cursorB + 123;
                cursorA = step % 128;
                keyChars = keyText.toCharArray();
                int next = cursorB + 73;
                cursorA = next % 128;
            } else {
                keyChars = null;
            }
            char[] seedChars;
            if (seedText == null) {
                seedChars = null;
            } else {
                int step = cursorA + 7;
                cursorB = step % 128;
                seedChars = seedText.toCharArray();
                int next = cursorA + 103;
                cursorB = next % 128;
            }
            final DecodeState rfc = new DecodeState();
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            seedCopy[0] ^= mask;
            keyCopy[2] += (char) shift;
            int length = dataChars.length;
            char[] result = new char[length];
            rfc.pos = 0;
            Throwable failure;
            while (true) {
                if (rfc.pos >= length) {
                    out[0] = new String(result);
                    return;
                }
                Map methods;
                int first;
                int second;
                try {
                    Object[] args = {rfc};
                    methods = ClassResolver.methodCache;
                    Object method = methods.get(353130590);
                    if (method == null) {
                        Class owner = (Class) ClassResolver.resolveClass(ExpandableListView.getPackedPositionGroup(0L)
                                + 53, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                1053 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        unpackString((byte) 53, zero, (byte) zero, name);
                        method = owner.getMethod((String) name[0], Object.class);
                        methods.put(353130590, method);
                    }
                    first = (Integer) ((Method) method).invoke(null, args);
                    Object[] args2 = {rfc};
                    Object method2 = methods.get(-691465544);
                    if (method2 == null) {
                        Class owner = (Class) ClassResolver.resolveClass(ExpandableListView.getPackedPositionType(0L)
                                + 52, (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 31654),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 2114);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        unpackString((byte) 52, zero, (byte) zero, name);
                        method2 = owner.getMethod((String) name[0], Object.class);
                        methods.put(-691465544, method2);
                    }
                    second = (Integer) ((Method) method2).invoke(null, args2);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                int product = seedCopy[rfc.pos % 4] * 32718;
                char picked = keyCopy[first];
                try {
                    Object[] args = {rfc, product, (int) picked};
                    Object method = methods.get(-661413683);
                    if (method == null) {
                        Class owner = (Class) ClassResolver.resolveClass(39
                                - TextUtils.lastIndexOf("", '0', 0, 0),
                                (char) (TextUtils.getOffsetAfter("", 0) + 46272),
                                1748 - AndroidCharacter.getMirror('0'));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        unpackString(zero, zero, zero, name);
                        method = owner.getMethod((String) name[0], new Class[]{Object.class, int.class, int.class});
                        methods.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                int product2 = seedCopy[second] * 32718;
                char picked2 = keyCopy[first];
                char mixed;
                try {
                    Object[] args = {product2, (int) picked2};
                    Object method = methods.get(902311227);
                    if (method == null) {
                        Class owner = (Class) ClassResolver.resolveClass(49
                                - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                                2982 - TextUtils.indexOf("", ""));
                        byte one = (byte) 1;
                        byte zero = (byte) (one - 1);
                        Object[] name = new Object[1];
                        unpackString(one, zero, zero, name);
                        method = owner.getMethod((String) name[0], new Class[]{int.class, int.class});
                        methods.put(902311227, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                keyCopy[second] = mixed;
                char keyChunk = seedCopy[second] = rfc.value;
                int pos = rfc.pos;
                result[pos] = (char) (int) (keyChunk ^ dataChars[pos] ^ (EncodedSecretKey.keyLong ^ 0x92f4e2a0773cbefeL)
                        ^ (int) (EncodedSecretKey.keyInt ^ 0x92f4e2a0773cbefeL)
                        ^ (char) (int) (EncodedSecretKey.keyChar ^ 0x92f4e2a0773cbefeL));
                rfc.pos = pos + 1;
            }
            // unwrap reflective invocation failures
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initStatics() {
        EncodedSecretKey.dataTable = new byte[]{};
        EncodedSecretKey.seed = 230;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
