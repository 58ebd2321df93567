/*
 * Implements java.security.PublicKey around an EncodedBlock2 and a KeyStore2 that load builds from
 * a DigestInfo, both in the constructor and after deserialisation. getEncoded turns the block into
 * bytes through PayloadConverter; writeObject writes those bytes and readObject feeds them back
 * through DigestInfo.wrap into load, so the two transient fields travel only in encoded form.
 * hashCode goes through dispatch into computeHashCode, and equals compares the key stores with
 * sameChannel and then the block bytes. getFormat and getAlgorithm build their strings at run time
 * with decryptString, which reads keyBytes or shortTable and calls methods found by reflection and
 * cached in ReflectionCache.methods. Many methods also advance the static counters stateA/stateB
 * or counterA/counterB, which all instances share without synchronisation.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Map;

public final class EncodedPublicKey3 implements PublicKey {
    /**
     * Byte source read by decodeName to rebuild method names; initStatics assigns it.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * Table that decryptString reads when keyBytes is null, both for the string length and for
     * each character.
     */
    private static short[] shortTable;
    /**
     * Stepping counters used only inside decryptString; each is set to (other + constant) % 128,
     * so it stays in 0..127 while the other is non-negative.
     */
    private static int counterA;
    private static int counterB;
    /**
     * Stepping counters advanced by the instance methods and computeHashCode, with the same % 128
     * rule as counterA/counterB.
     */
    private static int stateA;
    private static int stateB;
    /**
     * XORed with the long constant, whose low 32 bits the int cast keeps, and then added to the
     * start position when decryptString locates a string's length and first character.
     */
    private static int keyOffset;
    /**
     * Passed with lengthSeed to the first reflective call, and XORed with the same long constant
     * and added to the length in the table path.
     */
    private static int keyDelta;
    /**
     * Passed as the third argument of the reflective builder call in decryptString.
     */
    private static int builderKey;
    private static byte[] keyBytes;
    /**
     * Transient, so default serialization skips it; load sets it in the constructor and again in
     * readObject.
     */
    private transient EncodedBlock2 encodedBlock;
    /**
     * Wrapped channel opened from encodedBlock; equals and computeHashCode depend on it being set
     * together with encodedBlock.
     */
    private transient KeyStore2 keyStore;

    static {
        // Runs first, so nameBytes is set before anything in this class can call decodeName.
        initStatics();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        keyOffset = -779771745;
        keyDelta = 71961198;
        builderKey = -1381324085;
        keyBytes = new byte[]{};
    }

    // Entry point through which hashCode() is computed.
    public static Object dispatch(Object[] args, int opcode, int local1, int local2) {
        return computeHashCode(args);
    }

    // Decodes an encrypted string from keyBytes or shortTable into out[0].
    private static void decryptString(byte xorKey, int lengthSeed, int builderSeed, int start, short addend,
            Object[] out) {
        // Any Throwable, checked or not, ends up in rethrow, so this method declares no checked
        // exceptions yet can still propagate them.
        try {
            DecodeState ctx = new DecodeState();
            StringBuilder str = new StringBuilder();
            int delta = keyDelta;
            Throwable failure;
            invoke: {
                int length;
                int marker;
                try {
                    // The length comes from a reflective static call taking (lengthSeed, keyDelta)
                    // as two ints; the Method is cached under 1450409688, so the class and name
                    // lookup happens only once per process.
                    Object[] lengthArgs = new Object[2];
                    lengthArgs[1] = delta;
                    lengthArgs[0] = lengthSeed;
                    Map methods = ReflectionCache.methods;
                    Object method = methods.get(1450409688);
                    if (method == null) {
                        Class cls = (Class) ReflectionCache.loadClass((ViewConfiguration.getEdgeSlop() >> 16)
                                + 67, (char) (38944 - KeyEvent.keyCodeFromString("")),
                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 829);
                        byte one = (byte) 1;
                        byte zero = (byte) (one - 1);
                        Object[] nameOut = new Object[1];
                        decodeName(one, zero, (byte) zero, nameOut);
                        String name = (String) nameOut[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = cls.getMethod(name, types);
                        methods.put(1450409688, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, lengthArgs);
                    // A result of -1 selects the table path, which works the length out again from
                    // keyBytes or shortTable; any other result is used as the length directly.
                    marker = length == -1 ? 38 : 49;
                } catch (Throwable e) {
                    failure = e;
                    break invoke;
                }
                int fromTable;
                if (marker != 49) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    int round = counterA + 81;
                    counterB = round % 128;
                    if (round % 2 == 0) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // Builds a converted copy of keyBytes, passing each byte through a reflective
                    // single-int method cached under 41066018; keyBytes itself is never modified.
                    byte[] table = EncodedPublicKey3.keyBytes;
                    if (table != null) {
                        int count = table.length;
                        byte[] decoded = new byte[count];
                        int pos = 0;
                        while ((pos < count ? 0 : 1) != 1) {
                            int step = counterB + 69;
                            counterA = step % 128;
                            if (step % 2 != 0) {
                                byte value = table[pos];
                                byte byteValue;
                                try {
                                    Object[] byteArgs = {(int) value};
                                    Map methods = ReflectionCache.methods;
                                    Object method = methods.get(41066018);
                                    if (method == null) {
                                        Class cls = (Class) ReflectionCache.loadClass((KeyEvent.getMaxKeyCode()
                                                >> 16) + 27, (char) (52538 - KeyEvent.keyCodeFromString("")),
                                                (ViewConfiguration.getTouchSlop() >> 8) + 2165);
                                        byte zero = (byte) 0;
                                        byte zeroCopy = (byte) zero;
                                        Object[] nameOut = new Object[1];
                                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                        method = cls.getMethod((String) nameOut[0], int.class);
                                        methods.put(41066018, method);
                                    }
                                    byteValue = (Byte) ((Method) method).invoke(null, byteArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break invoke;
                                }
                                decoded[pos] = byteValue;
                                pos >>= 0;
                            } else {
                                // This branch stores the converted byte and advances pos, so it is
                                // the one that walks through the table.
                                byte value = table[pos];
                                byte byteValue;
                                try {
                                    Object[] byteArgs = {(int) value};
                                    Map methods = ReflectionCache.methods;
                                    Object method = methods.get(41066018);
                                    if (method == null) {
                                        float scrollFriction = ViewConfiguration.getScrollFriction();
                                        int classSeed = 28 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                        char classChar = (char) (View.MeasureSpec.getMode(0) + 52538);
                                        float minVolume = AudioTrack.getMinVolume();
                                        Class cls = (Class) ReflectionCache.loadClass(classSeed, classChar,
                                                2165 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                                        byte zero = (byte) 0;
                                        byte zeroCopy = (byte) zero;
                                        Object[] nameOut = new Object[1];
                                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                        method = cls.getMethod((String) nameOut[0], int.class);
                                        methods.put(41066018, method);
                                    }
                                    byteValue = (Byte) ((Method) method).invoke(null, byteArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break invoke;
                                }
                                decoded[pos] = byteValue;
                                pos++;
                            }
                        }
                        // From here on table refers to the converted copy, but it is only checked
                        // for null; the length below is read from currentBytes, the unconverted
                        // keyBytes.
                        table = decoded;
                    }
                    if (table != null) {
                        byte[] currentBytes = EncodedPublicKey3.keyBytes;
                        int offset = EncodedPublicKey3.keyOffset;
                        int index;
                        try {
                            // The index into keyBytes comes from the same cached two-int method as
                            // the length, this time with (start, keyOffset).
                            Object[] indexArgs = new Object[2];
                            indexArgs[1] = offset;
                            indexArgs[0] = start;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1450409688);
                            if (method == null) {
                                int classSeed = TextUtils.getOffsetAfter("", 0) + 67;
                                char classChar = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38944);
                                float pointLength = PointF.length(0.0F, 0.0F);
                                Class cls = (Class) ReflectionCache.loadClass(classSeed, classChar,
                                        (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 829);
                                byte one = (byte) 1;
                                byte zero = (byte) (one - 1);
                                Object[] nameOut = new Object[1];
                                decodeName(one, zero, (byte) zero, nameOut);
                                String name = (String) nameOut[0];
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = cls.getMethod(name, types);
                                methods.put(1450409688, method);
                            }
                            index = (Integer) ((Method) method).invoke(null, indexArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break invoke;
                        }
                        // XOR with the long widens the value, and the int and byte casts keep only
                        // its low 8 bits, so the length read this way is at most 127.
                        length = (byte) ((byte) (int) (currentBytes[index] ^ 0xf0a445a3044a0a79L)
                                + (int) (keyDelta ^ 0xf0a445a3044a0a79L));
                    } else {
                        // With no keyBytes, the length is read from shortTable at start plus the
                        // decoded keyOffset and truncated to 16 bits.
                        length = (short) ((short) (int) (shortTable[start
                                + (int) (keyOffset ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int) (keyDelta ^ 0xf0a445a3044a0a79L));
                    }
                }
                // Only a positive length produces characters; zero or a negative length skips the
                // block, so out[0] receives an empty string.
                if ((length > 0 ? 68 : 86) != 86) {
                    // Decoding starts at this position and walks backwards (ctx.pos--), so
                    // characters are stored in reverse order in the table.
                    ctx.pos = start + length - 2
                            + (int) (keyOffset ^ 0xf0a445a3044a0a79L) + (fromTable != 0 ? 1 : 0);
                    int key = builderKey;
                    Object builderResult;
                    try {
                        // The builder takes (ctx, builderSeed, builderKey, str); its Method is
                        // cached under 1865008631 and is found by name with parameter types
                        // Object, int, int, Object.
                        Object[] builderArgs = new Object[4];
                        builderArgs[3] = str;
                        builderArgs[2] = key;
                        builderArgs[1] = builderSeed;
                        builderArgs[0] = ctx;
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(1865008631);
                        if (method == null) {
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            Class cls = (Class) ReflectionCache.loadClass((packedPositionForGroup < 0L ? -1
                                    : packedPositionForGroup == 0L ? 0 : 1) + 41,
                                    (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                    Drawable.resolveOpacity(0, 0) + 182);
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = cls.getMethod("", types);
                            methods.put(1865008631, method);
                        }
                        builderResult = ((Method) method).invoke(null, builderArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break invoke;
                    }
                    ((StringBuilder) builderResult).append(ctx.cur);
                    ctx.prev = ctx.cur;
                    // This XOR copy decides only useBytes; the loop below reads keyBytes directly
                    // and XORs each byte itself.
                    byte[] table = EncodedPublicKey3.keyBytes;
                    if (table != null) {
                        int round = counterA + 1;
                        counterB = round % 128;
                        int count;
                        byte[] decoded;
                        int pos;
                        // An even round starts at 1 and leaves decoded[0] at zero, which has no
                        // effect because only the null check uses the copy.
                        if ((round % 2 == 0 ? 89 : 0) != 89) {
                            count = table.length;
                            decoded = new byte[count];
                            pos = 0;
                        } else {
                            count = table.length;
                            decoded = new byte[count];
                            pos = 1;
                        }
                        for (; (pos < count ? 10 : 54) != 54; pos++) {
                            decoded[pos] = (byte) (int) (table[pos] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    int useBytes = table != null ? 1 : 0;
                    // index starts at 1 because one character is already appended, so the loop
                    // adds length - 1 more and the string ends with exactly length characters.
                    ctx.index = 1;
                    while ((ctx.index < length ? 35 : 60) == 35) {
                        if (useBytes != 0) {
                            byte value = (byte) (int) (EncodedPublicKey3.keyBytes[ctx.pos--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Each character is the previous one plus ((value + addend) ^ xorKey);
                            // for example prev 65, value + addend 3 and xorKey 0 give 68, and that
                            // becomes the next prev.
                            ctx.cur = (char) (ctx.prev + ((byte) (value + addend) ^ xorKey));
                        } else {
                            short value = (short) (int) (shortTable[ctx.pos--]
                                    ^ 0xf0a445a3044a0a79L);
                            ctx.cur = (char) (ctx.prev + ((short) (value + addend) ^ xorKey));
                        }
                        str.append(ctx.cur);
                        ctx.prev = ctx.cur;
                        ctx.index++;
                    }
                }
                out[0] = str.toString();
                return;
            }
            // Failures in reflective calls usually arrive wrapped, for example as
            // InvocationTargetException, so the underlying cause is thrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object computeHashCode(Object[] args) {
        EncodedPublicKey3 key = (EncodedPublicKey3) args[0];
        int round = stateA + 63;
        stateB = round % 128;
        int parity = round % 2;
        int keyHash;
        int flag;
        int blockHash;
        try {
            // keeps the checked IOException handler below valid
            if (false) {
                throw (IOException) null;
            }
            // An IOException from the block conversion falls back to the key store hash alone, so
            // hashing does not fail for such keys.
            keyHash = key.keyStore.hashCode();
            EncodedBlock2 block = key.encodedBlock;
            flag = 1;
            // Hashes the same byte[] that equals compares, so keys that equals treats as equal
            // with matching key-store hashes get the same hash code.
            blockHash = ByteArrays.hashBytes((byte[]) EncodedBlock2.dispatch(new Object[]{block}, -1693417472,
                    1693417472, System.identityHashCode(block)));
        } catch (IOException e) {
            return key.keyStore.hashCode();
        }
        // Combines the two hashes as keyHash + 37 * blockHash, with int overflow wrapping; for
        // example keyHash 10 and blockHash 2 give 84.
        int result = keyHash + blockHash * 37;
        int round2 = stateB + 103;
        stateA = round2 % 128;
        if ((round2 % 2 != 0 ? 0 : flag) != 0) {
            return result;
        }
        try {
            int unused = 95 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        int round = stateB + 31;
        stateA = round % 128;
        int odd = round % 2 != 0 ? 1 : 0;
        // defaultWriteObject writes no instance data here because both instance fields are
        // transient; the encoded bytes follow as one object, which readObject expects in the same
        // order.
        stream.defaultWriteObject();
        if (odd != 0) {
            stream.writeObject(getEncoded());
            try {
                int unused = 75 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            stream.writeObject(getEncoded());
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int round = stateA + 1;
        stateB = round % 128;
        int parity = round % 2;
        // Reads what writeObject wrote: the default fields first, then the byte[] from getEncoded,
        // which load parses to rebuild encodedBlock and keyStore.
        stream.defaultReadObject();
        load(DigestInfo.wrap((byte[]) stream.readObject()));
        int round2 = stateB + 109;
        stateA = round2 % 128;
        if ((round2 % 2 == 0 ? 0 : 1) != 0) {
            try {
                int unused = 21 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    public final int hashCode() {
        // The three int arguments are ignored by dispatch; only the Object[] carrying this
        // matters.
        return ((Integer) dispatch(new Object[]{this}, 1616633793, -1616633793,
                System.identityHashCode(this))).intValue();
    }

    @Override
    public final boolean equals(Object o) {
        int counter = EncodedPublicKey3.stateA;
        int round = counter + 113;
        stateB = round % 128;
        int parity = round % 2;
        // An identical reference returns true at once, without reading either key's fields.
        if ((o == this ? 1 : 0) != 0) {
            counter += 55;
            stateB = counter % 128;
            int parity2 = counter % 2;
            return true;
        }
        if (o instanceof EncodedPublicKey3) {
            EncodedPublicKey3 key2 = (EncodedPublicKey3) o;
            try {
                // keeps the checked IOException handler below valid
                if (false) {
                    throw (IOException) null;
                }
                // The other key store is cast to KeyData for sameChannel, and only if the channels
                // match are the two blocks' byte arrays compared.
                if ((keyStore.sameChannel((KeyData) key2.keyStore) ? 84 : 72) != 72) {
                    EncodedBlock2 block = this.encodedBlock;
                    byte[] bytes = (byte[]) EncodedBlock2.dispatch(new Object[]{block}, -1693417472, 1693417472,
                            System.identityHashCode(block));
                    EncodedBlock2 otherBlock = key2.encodedBlock;
                    if ((ByteArrays.areEqual(bytes,
                            (byte[]) EncodedBlock2.dispatch(new Object[]{otherBlock}, -1693417472, 1693417472,
                            System.identityHashCode(otherBlock))) ? 92 : 94) != 94) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // An IOException while producing either byte array makes the keys unequal instead
                // of propagating.
                return false;
            }
            int round2 = stateB + 75;
            EncodedPublicKey3.stateA = round2 % 128;
            int parity3 = round2 % 2;
        }
        // Reached for null, for objects of other classes, and for keys whose channels or block
        // bytes differ.
        return false;
    }

    @Override
    public final String getFormat() {
        int round = stateA + 119;
        stateB = round % 128;
        int parity = round % 2;
        // The five arguments come from platform calls and fixed offsets and are passed unchanged
        // to decryptString.
        byte xorKey = (byte) View.MeasureSpec.makeMeasureSpec(0, 0);
        int lengthSeed = -18 - KeyEvent.normalizeMetaState(0);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int builderSeed = 1444896678 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int start = 707810590 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        short addend = (short) (20 - (ViewConfiguration.getWindowTouchSlop() >> 8));
        Object[] ret = new Object[1];
        decryptString(xorKey, lengthSeed, builderSeed, start, addend, ret);
        // intern returns one shared String instance for equal contents, so repeated calls return
        // the same object.
        String format = ((String) ret[0]).intern();
        int round2 = stateB + 3;
        stateA = round2 % 128;
        int parity2 = round2 % 2;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        int round = stateB + 97;
        stateA = round % 128;
        int parity = round % 2;
        byte[] bytes;
        try {
            // Converts the block through PayloadConverter on every call, so each call produces a
            // new byte array.
            bytes = PayloadConverter.convert(encodedBlock).getEncoded();
        } catch (IOException e) {
            // Returns null when conversion fails, so callers, writeObject included, can receive
            // null.
            return null;
        }
        int round2 = stateA + 73;
        stateB = round2 % 128;
        if ((round2 % 2 == 0 ? 58 : 53) != 58) {
            return bytes;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getAlgorithm() {
        int round = stateA + 11;
        stateB = round % 128;
        int parity = round % 2;
        byte xorKey = (byte) Color.blue(0);
        int lengthSeed = -20 - TextUtils.lastIndexOf("", '0');
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int builderSeed = 1444896679 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        int start = 707810586 - ExpandableListView.getPackedPositionType(0L);
        short addend = (short) (48 - (byte) KeyEvent.getModifierMetaStateMask());
        Object[] ret = new Object[1];
        decryptString(xorKey, lengthSeed, builderSeed, start, addend, ret);
        String algorithm = ((String) ret[0]).intern();
        int round2 = stateB + 21;
        stateA = round2 % 128;
        int parity2 = round2 % 2;
        return algorithm;
    }

    private void load(DigestInfo d) throws IOException {
        int round = stateB + 95;
        stateA = round % 128;
        int parity = round % 2;
        // The decoded result must be an EncodedBlock2, or the cast throws ClassCastException;
        // IOException from decoding propagates to the constructor or readObject.
        EncodedBlock2 fh = (EncodedBlock2) ResponseParser.decode(d);

        // The block is assigned before the key store, which is opened from that same block's
        // channel, so the two fields always describe one key.
        this.encodedBlock = fh;
        this.keyStore = ObfuscatedStrings.wrapKeyStore(
            fh.openChannel());
        int round2 = stateB + 87;
        stateA = round2 % 128;
        if ((round2 % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int unused = 62 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Public constructor; the key is fully initialised by load, or construction fails with its
     * IOException.
     */
    public EncodedPublicKey3(DigestInfo source) throws IOException {
        load(source);
    }

    // Rebuilds a reflective method name from nameBytes into out[0].
    private static void decodeName(short valueSeed, short lengthSeed, byte indexSeed, Object[] out) {
        // The three seeds set the start index, first value and output length; a seed of 0 for
        // lengthSeed gives length 1, and then the loop returns after its first store without
        // reading source.
        int index = 3 - indexSeed * 3;
        int value = 105 - valueSeed * 3;
        byte[] source = nameBytes;
        int length = 1 - lengthSeed * 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (source == null) {
            // With no source the first value is recomputed from the length and index, but any
            // further step would still read source.
            value = last + -index;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // Each later byte is the previous value minus the next source byte, so source holds
            // differences rather than the bytes themselves.
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The String(byte[], int) constructor uses hibyte 0, so each char is its byte
                // masked to 0..255.
                out[0] = new String(result, 0);
                return;
            }
            byte step = source[index];
            pos++;
            value += -step;
        }
    }

    /**
     * Called from the static initialiser before the counters and keys are assigned.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameSeed = 146;
    }

    /**
     * The unchecked cast to T is erased at run time, so a checked Throwable is thrown without
     * being declared; the RuntimeException return type only lets callers write throw rethrow(...),
     * since this method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
