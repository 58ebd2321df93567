/*
 * Wraps a parsed private key so it can be used as a java.security.PrivateKey, keeping the parsed
 * key object and its node chain taken from a PrivateKeyInfo. The constructor and deserialization
 * both fill the two transient fields through init. Serialization stores only the encoded bytes,
 * and getEncoded rebuilds them through PrivateKeyInfoFactory. equals and hashCode both work on the
 * parsed key's encoding. Algorithm, format and error-message text is built at run time by
 * decodeString, whose per-character steps are reflective methods cached in
 * ReflectionCache.methods, and the static step and state counters are shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

/**
 * Implements PrivateKeyHandle and PrivateKey, so instances can be handed to JCA-style code while
 * the parsed key object stays private.
 */
public final class EncodedPrivateKey implements PrivateKeyHandle, PrivateKey {

    /**
     * Byte table read by unpackString; set by initStatics, which the static initializer runs
     * before any other static setup.
     */
    private static byte[] stringBytes = null;
    private static int stringKey = 0;
    /**
     * stepA and stepB are advanced only inside decodeString; each update is reduced modulo 128, so
     * both stay in 0..127.
     */
    private static int stepA;
    private static int stepB;
    /**
     * stateA and stateB are advanced by the instance methods and also reduced modulo 128; they are
     * static, so calls on any instance move them.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed unchanged as the third argument of the per-character mixing call in decodeString.
     */
    private static long magicKey;
    /**
     * Source characters for decodeString, read at offset plus the position within the run.
     */
    private static char[] charTable;

    /**
     * Rebuilt by init, never serialized directly; writeObject writes the encoded key instead, and
     * readObject parses it back into these two fields.
     */
    private transient BaseBlob key;
    private transient AbstractNodeChain nodeChain;

    static {
        initStatics();
        stepA = 0;
        stepB = 1;
        stateA = 0;
        stateB = 1;
        magicKey = -537935906155541342L;
        charTable = new char[]{};
    }

    /**
     * The three int arguments are ignored; the call always forwards to equalsImpl, which expects
     * the array to hold the receiver first and the compared object second.
     */
    public static Object dispatch(Object[] args, int n, int n2, int n3) {
        return equalsImpl(args);
    }

    // Decodes len characters of the character table starting at offset.
    private static void decodeString(int len, int offset, char seed, Object[] out) {
        // Works in two passes over len characters. The first pass turns each table character into
        // a long through one reflected method, mixes it with its position, magicKey and seed
        // through a second, and stores the result. The second pass narrows each long back to a
        // char. Both passes advance the shared IndexHolder only through a third reflected call, so
        // each loop ends only if that call moves x.index forward. The finished string is written
        // to out[0].
        try {
            // One counter serves both passes; it is reset to 0 before each pass.
            IndexHolder x = new IndexHolder();
            long[] longs = new long[len];
            x.index = 0;
            while (true) {
                int index = x.index;
                if (!(index < len)) {
                    break;
                }
                char ch = charTable[offset + index];
                Map complexMap;
                long value;
                try {
                    Object[] argsA = new Object[]{(int) ch};
                    // Methods are cached by integer key, so the class load and name lookup below
                    // happen only on the first call for each key, and later calls reuse the cached
                    // Method.
                    complexMap = ReflectionCache.methods;
                    Object methodA = complexMap.get(1073987954);
                    if (methodA == null) {
                        Class classA = (Class) ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 35,
                                (char) (54921 - android.os.Process.getGidForName("")),
                                TextUtils.indexOf("", "", 0, 0) + 2693);
                        byte b = (byte) 0;
                        byte b1 = (byte) (b + 1);
                        Object[] nameOut = new Object[1];
                        unpackString(b, b1, (byte) (b1 - 1), nameOut);
                        methodA = classA.getMethod((String) nameOut[0], int.class);
                        complexMap.put(1073987954, methodA);
                    }
                    // Unboxing to Long means any other return type raises ClassCastException
                    // inside this try, which then goes through throwCaught like any reflective
                    // failure.
                    value = (Long) ((Method) methodA).invoke(null, argsA);
                } catch (Throwable ex) {
                    // throwCaught always throws; the throw after it is never reached and only
                    // tells the compiler that value is assigned on every path that continues.
                    throwCaught(ex);
                    throw null;
                }
                // This is the position within the current run, not the index into charTable, so
                // the same table character mixes differently at a different position.
                long position = x.index;
                long keyValue = EncodedPrivateKey.magicKey;
                long mixed;
                try {
                    Object[] argsB = new Object[]{value, position, keyValue, (int) seed};
                    Object methodB = complexMap.get(1625422853);
                    if (methodB == null) {
                        long packedPos = ExpandableListView.getPackedPositionForGroup(0);
                        Class classB = (Class) ReflectionCache.loadClass(
                                47 - (packedPos < 0L ? -1 : packedPos == 0L ? 0 : 1),
                                (char) ((android.os.Process.myTid() >> 22) + 60672),
                                2431 - TextUtils.getOffsetAfter("", 0));
                        byte b = (byte) 0;
                        byte b1 = (byte) (b + 2);
                        Object[] nameOut = new Object[1];
                        unpackString(b, b1, (byte) (b1 - 2), nameOut);
                        String name = (String) nameOut[0];
                        Class<Long> longType = long.class;
                        methodB = classB.getMethod(name, longType, longType, longType, int.class);
                        complexMap.put(1625422853, methodB);
                    }
                    mixed = (Long) ((Method) methodB).invoke(null, argsB);
                } catch (Throwable ex) {
                    throwCaught(ex);
                    throw null;
                }
                // Uses index read before the advance below, so each slot is written once.
                longs[index] = mixed;
                try {
                    Object[] argsC = new Object[]{x, x};
                    // Key -9173745 is the same key the second pass looks up, so the advance method
                    // cached here is reused there.
                    Object methodC = complexMap.get(-9173745);
                    if (methodC == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        float minVolume = AudioTrack.getMinVolume();
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class classC = (Class) ReflectionCache.loadClass(
                                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 37,
                                (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                897 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] nameOut = new Object[1];
                        unpackString(b, b1, (byte) b1, nameOut);
                        methodC = classC.getMethod((String) nameOut[0], Object.class, Object.class);
                        complexMap.put(-9173745, methodC);
                    }
                    ((Method) methodC).invoke(null, argsC);
                } catch (Throwable ex) {
                    throwCaught(ex);
                    throw null;
                }
                int step = stepA + 19;
                stepB = step % 128;
                int parity = step % 2;
            }
            // Second pass: converts the mixed values into characters in order.
            char[] chars = new char[len];
            x.index = 0;
            while (true) {
                int i = x.index;
                if (!(i < len)) {
                    // With len 0 neither loop body runs, so an empty string is returned without
                    // any reflective call.
                    out[0] = new String(chars);
                    return;
                }
                int step = stepB + 63;
                stepA = step % 128;
                if (step % 2 != 0) {
                    // Narrowing keeps only the low 16 bits; for example a mixed value of 0x10041
                    // becomes the char 0x0041.
                    chars[i] = (char) (int) longs[i];
                    try {
                        Object[] argsD = new Object[]{x, x};
                        Map complexMap = ReflectionCache.methods;
                        Object methodD = complexMap.get(-9173745);
                        if (methodD == null) {
                            int a = 38 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            long b = ViewConfiguration.getGlobalActionKeyTimeout();
                            long c = android.os.Process.getElapsedCpuTime();
                            Class classD = (Class) ReflectionCache.loadClass(
                                    a,
                                    (char) ((b < 0L ? -1 : b == 0L ? 0 : 1) - 1),
                                    897 - (c < 0L ? -1 : c == 0L ? 0 : 1));
                            byte b0 = (byte) 0;
                            byte b1 = (byte) b0;
                            Object[] nameOut = new Object[1];
                            unpackString(b0, b1, (byte) b1, nameOut);
                            methodD = classD.getMethod((String) nameOut[0], Object.class, Object.class);
                            complexMap.put(-9173745, methodD);
                        }
                        ((Method) methodD).invoke(null, argsD);
                    } catch (Throwable ex) {
                        throwCaught(ex);
                        throw null;
                    }
                    int zero = 52 / 0;
                    continue;
                }
                chars[i] = (char) (int) longs[i];
                try {
                    Object[] argsE = new Object[]{x, x};
                    Map complexMap = ReflectionCache.methods;
                    Object methodE = complexMap.get(-9173745);
                    if (methodE == null) {
                        Class classE = (Class) ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() >> 16) + 38,
                                (char) View.resolveSize(0, 0),
                                TextUtils.getCapsMode("", 0, 0) + 896);
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] nameOut = new Object[1];
                        unpackString(b, b1, (byte) b1, nameOut);
                        methodE = classE.getMethod((String) nameOut[0], Object.class, Object.class);
                        complexMap.put(-9173745, methodE);
                    }
                    ((Method) methodE).invoke(null, argsE);
                } catch (Throwable ex) {
                    throwCaught(ex);
                    throw null;
                }
            }
        } catch (Throwable ex) {
            // Rethrows any Throwable unchecked, so checked exceptions from the reflective calls
            // reach the caller unchanged.
            throw rethrow(ex);
        }
    }

    /**
     * Returns TRUE for the same instance and FALSE for null or any non-EncodedPrivateKey. For
     * another EncodedPrivateKey it compares the byte encodings of the two parsed keys, not the
     * PrivateKeyInfo encodings.
     */
    private static Object equalsImpl(Object[] args) {
        EncodedPrivateKey self = (EncodedPrivateKey) args[0];
        Object object = args[1];
        if (object == self) {
            int i = stateB + 39;
            stateA = i % 128;
            int parity = i % 2;
            return Boolean.TRUE;
        }
        if (object instanceof EncodedPrivateKey) {
            int i = stateB + 73;
            stateA = i % 128;
            int parity = i % 2 != 0 ? 1 : 0;
            EncodedPrivateKey other = (EncodedPrivateKey) object;
            try {
                if (parity == 0) {
                    return ByteArrays.bytesEqual(self.key.getEncoded(), other.key.getEncoded());
                }
                ByteArrays.bytesEqual(self.key.getEncoded(), other.key.getEncoded());
            } catch (IOException e) {
                int len = 24 - ExpandableListView.getPackedPositionType(0L);
                int offset = Drawable.resolveOpacity(0, 0) + 9;
                char seed = (char) (48 - AndroidCharacter.getMirror('0'));
                Object[] out = new Object[1];
                decodeString(len, offset, seed, out);
                String message = ((String) out[0]).intern();
                throw new IllegalStateException(message);
            }
            throw null;
        }
        return Boolean.FALSE;
    }

    /**
     * Writes the default fields first and then the key's PrivateKeyInfo encoding as one object;
     * readObject reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        int i = stateA + 31;
        stateB = i % 128;
        int parity = i % 2 == 0 ? 1 : 0;
        objectOutputStream.defaultWriteObject();
        if (parity != 1) {
            // getEncoded returns null on an IOException, so the written object can be null.
            objectOutputStream.writeObject(getEncoded());
            return;
        }
        objectOutputStream.writeObject(getEncoded());
        throw null;
    }

    /**
     * Reads the default fields, then the byte array written by writeObject, turns it into a
     * PrivateKeyInfo through PrivateKeyInfo.dispatch and passes that to init to rebuild both
     * transient fields.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int i = stateB + 61;
        stateA = i % 128;
        int parity = i % 2;
        objectInputStream.defaultReadObject();
        init((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) objectInputStream.readObject()},
                2071795853, -2071795853, (int) System.currentTimeMillis()));
        int i2 = stateA + 57;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int zero = 38 / 0;
        }
    }

    @Override
    public final int hashCode() {
        int i = stateB + 85;
        stateA = i % 128;
        int parity = i % 2;
        int hash;
        try {
            hash = BitOps2.hashBytes(this.key.getEncoded());
        } catch (IOException iOException) {
            // As in equalsImpl, an encoding failure is turned into an IllegalStateException with a
            // decoded message.
            int len = 28 - Color.green(0);
            int offset = 33 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            long uptimeMillis = SystemClock.uptimeMillis();
            char seed = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
            Object[] out = new Object[1];
            decodeString(len, offset, seed, out);
            String message = ((String) out[0]).intern();
            throw new IllegalStateException(message);
        }
        int i2 = stateA + 91;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            return hash;
        }
        throw null;
    }

    @Override
    public final boolean equals(Object object) {
        return (Boolean) dispatch(new Object[]{this, object}, 1699633484, -1699633484, System.identityHashCode(this));
    }

    @Override
    public final byte[] getEncoded() {
        int i = stateB + 89;
        stateA = i % 128;
        int parity = i % 2;
        byte[] encoded;
        try {
            encoded = PrivateKeyInfoFactory.createPrivateKeyInfo(this.key, this.nodeChain).getEncoded();
        } catch (IOException iOException) {
            return null;
        }
        int i2 = stateA + 121;
        stateB = i2 % 128;
        int parity2 = i2 % 2;
        return encoded;
    }

    @Override
    public final String getFormat() {
        int i = stateA + 65;
        stateB = i % 128;
        Object decoded;
        if (i % 2 != 0) {
            int len = TextUtils.indexOf("", "", 0, 0) + 6;
            float length = PointF.length(0.0F, 0.0F);
            int offset = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 3;
            char seed = (char) View.combineMeasuredStates(0, 0);
            Object[] out = new Object[1];
            decodeString(len, offset, seed, out);
            decoded = out[0];
        } else {
            int len = TextUtils.indexOf("", "", 0, 1) * 8;
            float length = PointF.length(0.0F, 1.0F);
            int offset = 4 >> (length > 1.0F ? 1 : length == 1.0F ? 0 : -1);
            char seed = (char) View.combineMeasuredStates(0, 1);
            Object[] out = new Object[1];
            decodeString(len, offset, seed, out);
            decoded = out[0];
        }
        return ((String) decoded).intern();
    }

    @Override
    public final String getAlgorithm() {
        int i = stateB + 45;
        stateA = i % 128;
        int parity = i % 2;
        int len = ExpandableListView.getPackedPositionType(0L) + 3;
        long uptimeMillis = SystemClock.uptimeMillis();
        int offset = 1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        char seed = (char) (40108 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
        Object[] out = new Object[1];
        decodeString(len, offset, seed, out);
        String algorithm = ((String) out[0]).intern();
        int i2 = stateB + 57;
        stateA = i2 % 128;
        int parity2 = i2 % 2;
        return algorithm;
    }

    /**
     * Sets nodeChain before parsing, so if KeyInfoParser.parse throws, nodeChain is already
     * replaced while key still holds its old value. A parse result that is not a BaseBlob fails
     * with ClassCastException.
     */
    private void init(PrivateKeyInfo keyInfo) throws IOException {
        int i = stateB + 37;
        stateA = i % 128;
        int parity = i % 2;
        this.nodeChain = keyInfo.getNodeChain();
        this.key = (BaseBlob) KeyInfoParser.parse(keyInfo);
        int i2 = stateA + 23;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * All construction goes through init, the same path readObject uses.
     */
    public EncodedPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
        init(keyInfo);
    }

    // Builds a method name from the byte table.
    private static void unpackString(short key, byte type, byte len, Object[] args) {
        // Produces a string of 1 - 2 * key bytes. The first byte is 101 - type, and each later
        // byte adds the next table byte to the running value. With key 0 the length is 1, so the
        // result is the single byte 101 - type and the table is never read.
        int value = 101 - type;
        int pos = len * 4 + 4;
        byte[] bytes = stringBytes;
        int length = 1 - key * 2;
        byte[] result = new byte[length];
        int count;
        // When no table is set, pos is folded into the starting value and then moved past.
        if (bytes == null) {
            value += pos++;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            result[count] = (byte) value;
            if (++count == length) {
                // The deprecated String(byte[], int) constructor puts the given high byte above
                // each byte; with 0 every char equals the unsigned byte value.
                args[0] = new String(result, 0);
                return;
            }
            byte next = bytes[pos];
            pos++;
            value = next + value;
        }
    }

    /**
     * Called from the static initializer ahead of every other static assignment, so unpackString
     * sees the table by the time decodeString runs.
     */
    static void initStatics() {
        stringBytes = new byte[]{};
        stringKey = 160;
    }

    /**
     * The cast to T is erased, so any Throwable, including a checked one, is thrown without being
     * declared. The RuntimeException return type lets callers write throw rethrow(t) to end a
     * path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Rethrows the cause of a reflective failure, or the failure itself.
    private static void throwCaught(Throwable t) {
        // Reflective invocation wraps the real exception as the cause, so one level is unwrapped.
        // Anything thrown outside the invoked method has no cause and is rethrown as it is.
        Throwable cause = t.getCause();
        if (cause == null) throw rethrow(t);
        throw rethrow(cause);
    }

}
