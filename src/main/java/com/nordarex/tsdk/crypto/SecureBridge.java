/*
 * Defines a binary-field elliptic curve with a 163-bit field, coefficient a = 1, cofactor 2 and
 * coordinate system 6, where coefficient b and the order are built from text produced by
 * decodeChars and turned into bytes by Codec.decode. The static initializer must run init and
 * initKey before any constructor, because decodeChars reads key and decodeText reads stringTable.
 * Points are made by createPoint, which packs its arguments into an array that newMachine unpacks
 * into a StateMachine. Each instance keeps its own point at infinity, while the int counters are
 * static and shared by every instance and by the decoding helpers.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * The constructor hands 163, 3, 6 and 7 to Context2.BinaryCurve and then fills coefficientA,
 * coefficientB, order, cofactor and coordinateSystem itself.
 */
public final class SecureBridge extends Context2.BinaryCurve {

    /**
     * Set to an empty array by init and read by decodeText.
     */
    private static byte[] stringTable = null;
    private static int mask = 0;
    /**
     * Passed as the second argument to the per-character transform in decodeChars; initKey assigns
     * it during static setup.
     */
    private static int key;
    /**
     * slotA and slotB are stepped by decodeChars; every write is a sum taken modulo 128.
     */
    private static int slotA;
    private static int slotB;
    /**
     * stateA and stateB are stepped by most instance methods, each from the other plus a constant,
     * modulo 128.
     */
    private static int stateA;
    private static int stateB;
    /**
     * The point at infinity for this curve: a StateMachine with null x and y, returned by
     * getInfinity.
     */
    private StateMachine machine = new StateMachine(this, null, null);

    static {
        // init runs first so stringTable and mask are set before any other static step.
        init();
        slotA = 0;
        slotB = 1;
        stateA = 0;
        stateB = 1;
        initKey();
        new BinaryFieldElement(StateCodes.STATE_1);
        // stateA is 0 here, so counter is 51 and stateB becomes 51; 51 is odd, so the branch below
        // is not entered.
        int counter = stateA + 51;
        stateB = counter % 128;
        if (counter % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th2) {
                throw th2;
            }
        }
    }

    public SecureBridge() {
        super(163, 3, 6, 7);
        // a is the field element 1, built through fromBigInteger.
        this.coefficientA = fromBigInteger(BigInteger.valueOf(1L));
        // normalizeMetaState(0) yields 0, so length is 42; the next lines fold library results
        // into constants the same way.
        int length = 42 - KeyEvent.normalizeMetaState(0);
        int offset = MotionEvent.axisFromString("") + 212;
        // The default scroll friction is positive, so shift comes out as 11.
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int shift = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10;
        Object[] decoded = new Object[1];
        decodeChars(length, "", offset, true, shift, decoded);
        // The decoded text is turned into bytes, then read as an unsigned big-endian number
        // (signum 1) for coefficient b.
        byte[] coefficientBytes = Codec.decode(((String) decoded[0]).intern());
        this.coefficientB = fromBigInteger(new BigInteger(1, coefficientBytes));
        // lastIndexOf on an empty string finds nothing and gives -1, so orderLength is 42.
        int orderLength = 41 - TextUtils.lastIndexOf("", '0', 0, 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int orderOffset = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 207;
        int orderShift = View.MeasureSpec.getSize(0) + 4;
        Object[] decodedOrder = new Object[1];
        decodeChars(orderLength, "", orderOffset, false, orderShift, decodedOrder);
        byte[] orderBytes = Codec.decode(((String) decodedOrder[0]).intern());
        // The order is read unsigned from the second decoded block.
        this.order = new BigInteger(1, orderBytes);
        this.cofactor = BigInteger.valueOf(2L);
        // Matches the one value supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    public static Object newMachine(Object[] args, int magic, int negatedMagic, int identityHash) {
        // args must hold the curve, x and y in that order; any other type fails with
        // ClassCastException.
        SecureBridge curve = (SecureBridge) args[0];
        AsnPublicKey x = (AsnPublicKey) args[1];
        AsnPublicKey y = (AsnPublicKey) args[2];
        StateMachine point = new StateMachine(curve, x, y);
        int counter = stateB + 79;
        stateA = counter % 128;
        int parity = counter % 2;
        return point;
    }

    static void initKey() {
        key = -952213162;
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        int state = stateA;
        int counter = state + 109;
        stateB = counter % 128;
        if (counter % 2 != 0) {
            if (i != 6) {
                return false;
            }
            state += 125;
            stateB = state % 128;
            int parity = state % 2;
            return true;
        }
        try {
            throw null;
        } catch (Throwable th2) {
            throw th2;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // Builds a fresh curve through the constructor, so b and the order are decoded again
        // rather than copied from this instance.
        SecureBridge copy = new SecureBridge();
        int counter = stateA + 67;
        stateB = counter % 128;
        int parity = counter % 2;
        return copy;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int state = stateA;
        int counter = state + 11;
        stateB = counter % 128;
        StateMachine point;
        if (counter % 2 == 0) {
            point = this.machine;
            try {
                int zero = 18 / 0;
            } catch (Throwable th2) {
                throw th2;
            }
        } else {
            point = this.machine;
        }
        state += 25;
        stateB = state % 128;
        if (state % 2 != 0) {
            return point;
        }
        try {
            throw null;
        } catch (Throwable th2) {
            throw th2;
        }
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // The array order this, x, y is the order newMachine unpacks.
        return (KeyPair2) newMachine(new Object[]{this, x, y}, 1641755411, -1641755411, System.identityHashCode(this));
    }

    @Override
    public final int getFieldSize() {
        int state = stateA;
        int counter = state + 25;
        stateB = counter % 128;
        int parity = counter % 2;
        int next = state + 101;
        stateB = next % 128;
        if (next % 2 != 0) {
            return 163;
        }
        try {
            int zero = 39 / 0;
            return 163;
        } catch (Throwable th3) {
            throw th3;
        }
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger value) {
        // Wraps the value in a BinaryFieldElement; the constructor uses this for a and b.
        BinaryFieldElement element = new BinaryFieldElement(value);
        int counter = stateB + 11;
        stateA = counter % 128;
        int parity = counter % 2;
        return element;
    }

    /**
     * Decodes an obfuscated string; the per-character transform and the index
     * advance are resolved reflectively and cached.
     */
    private static void decodeChars(int trackCount, String input, int textSize, boolean swapOrder, int rotation, Object[] out) {
        try {
            // A null input gives a null array.
            char[] input2 = input != null ? input.toCharArray() : null;
            DecodeState state = new DecodeState();
            // The output has exactly trackCount chars, so input must hold at least that many.
            char[] cArr = new char[trackCount];
            state.index = 0;
            while (state.index < trackCount) {
                int index = state.index;
                int counter = slotB + 79;
                slotA = counter % 128;
                int parity = counter % 2;
                // Each char is the input char plus textSize; state.current keeps the raw input
                // char.
                char c = cArr[index] = (char) (textSize + (state.current = input2[index]));
                Map map = ReflectionCache.methodCache;
                char transformed;
                try {
                    Object[] objArr = new Object[2];
                    objArr[1] = key;
                    objArr[0] = (int) c;
                    // The Method is cached in ReflectionCache.methodCache under a fixed int key,
                    // so the class load and lookup run only on the first miss.
                    Object method = map.get(-1852852329);
                    if (method == null) {
                        Class<?> loadClass = (Class<?>) ReflectionCache.loadClass(44 - ExpandableListView.getPackedPositionGroup(0L), (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 46746), Color.argb(0, 0, 0, 0) + 725);
                        byte b11 = (byte) (-1);
                        byte b12 = (byte) (b11 + 1);
                        Object[] objArr2 = new Object[1];
                        decodeText(b11, b12, (byte) (b12 + 1), objArr2);
                        method = loadClass.getMethod((String) objArr2[0], int.class, int.class);
                        map.put(-1852852329, method);
                    }
                    // The transform takes the shifted char and key and returns a Character that
                    // replaces the shifted value.
                    transformed = (Character) ((Method) method).invoke(null, objArr);
                } catch (Throwable th2) {
                    // Method.invoke wraps thrown exceptions in InvocationTargetException;
                    // rethrowing the cause lets the original error reach the caller.
                    Throwable cause = th2.getCause();
                    throw (cause != null ? cause : th2);
                }
                cArr[index] = transformed;
                try {
                    Object[] objArr = new Object[2];
                    objArr[1] = state;
                    objArr[0] = state;
                    // Nothing else in this loop changes state.index, so the loop ends only through
                    // this call, which gets state as both arguments.
                    Object method2 = map.get(1146700402);
                    if (method2 == null) {
                        int classId = 40 - (android.os.Process.myTid() >> 22);
                        char classKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        Class<?> loadClass2 = (Class<?>) ReflectionCache.loadClass(classId, classKey, 474 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                        byte b11 = (byte) (-1);
                        byte b12 = (byte) (b11 + 1);
                        Object[] objArr3 = new Object[1];
                        decodeText(b11, b12, (byte) b12, objArr3);
                        method2 = loadClass2.getMethod((String) objArr3[0], Object.class, Object.class);
                        map.put(1146700402, method2);
                    }
                    ((Method) method2).invoke(null, objArr);
                } catch (Throwable th2) {
                    Throwable cause = th2.getCause();
                    throw (cause != null ? cause : th2);
                }
            }
            // Rotates left by rotation: with trackCount 5 and rotation 2, "abcde" becomes "cdeab";
            // a rotation above trackCount makes arraycopy throw.
            if (rotation > 0) {
                state.shift = rotation;
                char[] cArr2 = new char[trackCount];
                System.arraycopy(cArr, 0, cArr2, 0, trackCount);
                System.arraycopy(cArr2, 0, cArr, trackCount - state.shift, state.shift);
                System.arraycopy(cArr2, state.shift, cArr, 0, trackCount - state.shift);
            }
            // Reverses the chars: with trackCount 4, position 0 takes the char at position 3.
            if (swapOrder) {
                int counter = slotB + 107;
                slotA = counter % 128;
                int parity = counter % 2;
                char[] cArr3 = new char[trackCount];
                state.index = 0;
                while (state.index < trackCount) {
                    int index = state.index;
                    cArr3[index] = cArr[(trackCount - index) - 1];
                    try {
                        Object[] objArr = new Object[2];
                        objArr[1] = state;
                        objArr[0] = state;
                        Map map3 = ReflectionCache.methodCache;
                        // Same cache key as the first loop, so the Method resolved there is
                        // reused.
                        Object method3 = map3.get(1146700402);
                        if (method3 == null) {
                            int classId = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 40;
                            char classKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            float minVolume = AudioTrack.getMinVolume();
                            Class<?> loadClass3 = (Class<?>) ReflectionCache.loadClass(classId, classKey, 475 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                            byte b13 = (byte) (-1);
                            byte b14 = (byte) (b13 + 1);
                            Object[] objArr4 = new Object[1];
                            decodeText(b13, b14, (byte) b14, objArr4);
                            method3 = loadClass3.getMethod((String) objArr4[0], Object.class, Object.class);
                            map3.put(1146700402, method3);
                        }
                        ((Method) method3).invoke(null, objArr);
                    } catch (Throwable th7) {
                        Throwable cause2 = th7.getCause();
                        throw (cause2 != null ? cause2 : th7);
                    }
                }
                cArr = cArr3;
            }
            // Callers read the result from out[0] and cast it to String.
            out[0] = new String(cArr);
        } catch (Throwable th9) {
            // Passes any throwable on unchanged, checked ones included, without a throws clause.
            throw sneakyThrow(th9);
        }
    }

    private static void decodeText(byte offset, int count, byte base, Object[] out) {
        // Callers pass offset -1 and count 0, so length is 1 and the loop returns after writing
        // the first byte, without reading stringTable.
        int length = count * 3 + 1;
        int index = offset + 4;
        byte[] stringTable = SecureBridge.stringTable;
        int value = 109 - base;
        byte[] bArr = new byte[length];
        int position = 0;
        if (stringTable == null) {
            value = index + -value;
        }
        while (true) {
            int next = position + 1;
            bArr[position] = (byte) value;
            if (next == length) {
                // The hibyte constructor makes each char the byte value with a zero high byte.
                out[0] = new String(bArr, 0);
                return;
            }
            index++;
            value += -stringTable[index];
            position = next;
        }
    }

    static void init() {
        // Both values are fixed here; init must run before decodeText is first used.
        stringTable = new byte[]{};
        mask = 253;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
