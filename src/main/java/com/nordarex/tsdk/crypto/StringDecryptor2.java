/*
 * Produces the four labels of a KeyStore2 chain while the class is initialized, by running a
 * Feistel-style block routine over small int arrays. decode first passes the static int table
 * through a method it finds by reflection and caches in ReflectionCache.methodCache. For each pair
 * of ints it then runs 16 rounds, using another reflected method as the round function. It applies
 * two final keys, writes four chars and calls a third reflected method to advance the shared
 * state. initBytes and initEncodedInts must run before decode, because decode and decodeMethodName
 * read the arrays they set.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecryptor2 {
    /**
     * Byte table read by decodeMethodName; decode also uses its length as one start argument.
     */
    private static byte[] encodedBytes = null;
    private static int magic;
    /**
     * Int table that decode passes through the reflected method twice; its length sets how many
     * round keys exist.
     */
    private static int[] encodedInts;
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int seedA = 0;
    private static int seedB = 1;
    /**
     * Deepest node of the chain built in the static block: a root label followed by three child
     * labels, each one produced by decode.
     */
    public static final KeyStore2 keyStore;

    static {
        // Both tables must be set first, because decode reads encodedInts and decodeMethodName
        // reads encodedBytes.
        initBytes();
        // Resets the counters to their declared starting values before the first decode.
        StringDecryptor2.cursorA = 0;
        StringDecryptor2.cursorB = 1;
        StringDecryptor2.seedA = 0;
        StringDecryptor2.seedB = 1;
        initEncodedInts();
        Object[] root = new Object[1];
        // TextUtils.indexOf("", "") returns 0, so charCount is 16 here while the encoded array is
        // empty; the label is written into root[0].
        decode(new int[] {}, TextUtils.indexOf("", "") + 16, root);
        // intern makes each label the canonical String instance, so equal labels share one object.
        String rootKey = ((String) root[0]).intern();
        KeyStore2 store = new KeyStore2(rootKey);
        Object[] first = new Object[1];
        // Color.blue(0) is 0, so charCount is 1: the two ints give four chars and only the first
        // is kept.
        decode(new int[] { -75413540, -402359841 }, Color.blue(0) + 1, first);
        store = store.child(((String) first[0]).intern());
        Object[] second = new Object[1];
        // View.combineMeasuredStates(0, 0) is the bitwise OR of its arguments, 0, so charCount is
        // again 1.
        decode(new int[] { 270209388, 1223834327 }, 1 - View.combineMeasuredStates(0, 0), second);
        store = store.child(((String) second[0]).intern());
        Object[] third = new Object[1];
        // The same int pair as the first child is decoded again; myTid() >> 22 is 0 for any thread
        // id below 4194304, which gives a charCount of 1.
        decode(new int[] { -75413540, -402359841 }, (android.os.Process.myTid() >> 22) + 1, third);
        keyStore = store.child(((String) third[0]).intern());
        int counter = StringDecryptor2.seedA + 41;
        StringDecryptor2.seedB = counter % 128;
        final int parity = counter % 2;
    }

    /**
     * Turns encoded into chars, two ints per pass, and stores the first charCount of them as a
     * String in out[0]. A Throwable from any reflected call is unwrapped once to its cause and
     * then rethrown without a checked declaration.
     */
    private static void decode(final int[] encoded, final int charCount, final Object[] out) {
        try {
            // Holds the two 32-bit halves and the current block index, and is passed to the
            // reflected methods so they can read and change them.
            final BlockState obj = new BlockState();
            final char[] block = new char[4];
            // Each int carries two 16-bit chars, so two ints give a four-char buffer.
            char[] result = new char[encoded.length * 2];
            int[] keys = StringDecryptor2.encodedInts;
            Throwable error;
            // Any failure inside this block breaks out with error set, and the code after the
            // block rethrows it.
            decodeKeys: {
                // The 0/1 comparison is a plain non-null test on the table.
                if ((keys != null ? 0 : 1) != 1) {
                    final int count = keys.length;
                    final int[] decodedKeys = new int[count];
                    // The 77/81 comparison is true exactly while i < count.
                    for (int i = 0; (i < count ? 77 : 81) == 77; i++) {
                        int key = keys[i];
                        int decodedKey;
                        try {
                            Object[] args = {key};
                            Map methodCache = ReflectionCache.methodCache;
                            // The int-to-int method is looked up once and cached under a fixed key
                            // that the second loop shares, so later calls skip loadClass and
                            // getMethod.
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                // The sign of getMinVolume() plus 34 gives the first argument;
                                // lastIndexOf on an empty string returns -1, so the char argument
                                // is 0.
                                Class type = (Class) ReflectionCache.loadClass((minVolume > 0.0F ? 1
                                        : minVolume == 0.0F ? 0 : -1) + 34,
                                        (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1194);
                                byte zero = (byte) 0;
                                byte zeroCopy = zero;
                                Object[] name = new Object[1];
                                // With lengthFactor 0, decodeMethodName returns a one-byte name,
                                // because its length is 1 - 0 * 2.
                                decodeMethodName(zero, zeroCopy, zeroCopy, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            // The null receiver means the method must be static; its Integer
                            // result is unboxed into the decoded key.
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decodeKeys;
                        }
                        decodedKeys[i] = decodedKey;
                    }
                    // After this point keys supplies only keyCount; the round keys come from the
                    // second pass over encodedInts.
                    keys = decodedKeys;
                }
                int keyCount = keys.length;
                final int[] roundKeys = new int[keyCount];
                int[] source = StringDecryptor2.encodedInts;
                if ((source != null ? 1 : 0) == 1) {
                    final int sourceCount = source.length;
                    final int[] decodedSource = new int[sourceCount];
                    int counter = StringDecryptor2.cursorA + 63;
                    StringDecryptor2.cursorB = counter % 128;
                    int parity = counter % 2;
                    for (int i = 0; i < sourceCount; i++) {
                        int step = StringDecryptor2.cursorA + 67;
                        StringDecryptor2.cursorB = step % 128;
                        int stepParity = step % 2;
                        int key = source[i];
                        int decodedKey;
                        try {
                            Object[] args = {key};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                // Color.green(0) is 0, the packed position for group 0 is 0, and
                                // indexOf("", "", 0) is 0, so the arguments are 34, 0 and 1194.
                                int classId = 34 - Color.green(0);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ReflectionCache.loadClass(classId,
                                        (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                        1194 - TextUtils.indexOf("", "", 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = zero;
                                Object[] name = new Object[1];
                                decodeMethodName(zero, zeroCopy, zeroCopy, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decodeKeys;
                        }
                        decodedSource[i] = decodedKey;
                    }
                    source = decodedSource;
                }
                // Copies keyCount decoded entries; both passes read the same table, so their
                // lengths match.
                System.arraycopy(source, 0, roundKeys, 0, keyCount);
                // The loop never increments obj.blockIndex itself: each pass relies on the method
                // invoked at its end to move the index forward, and the loop stops once the index
                // reaches encoded.length.
                obj.blockIndex = 0;
                blocks: while (true) {
                    int blockIndex = obj.blockIndex;
                    // Keeps going while blockIndex < encoded.length; otherwise control falls
                    // through to build the String.
                    if ((blockIndex < encoded.length ? 0 : 1) != 1) {
                        final int round = StringDecryptor2.cursorA + 123;
                        StringDecryptor2.cursorB = round % 128;
                        int roundParity = round % 2;
                        final int word = encoded[blockIndex];
                        // The high and low halves of encoded[blockIndex] and encoded[blockIndex +
                        // 1] become four 16-bit chars; for example, 0x00410042 gives 'A' and then
                        // 'B'.
                        char c0 = block[0] = (char) (word >> 16);
                        char c1 = block[1] = (char) word;
                        char c2 = block[2] = (char) (encoded[blockIndex + 1] >> 16);
                        blockIndex++;
                        char c3 = block[3] = (char) encoded[blockIndex];
                        // (c0 << 16) + c1 rebuilds the first int exactly, because each char cast
                        // keeps its 16-bit half unsigned.
                        obj.left = (c0 << 16) + c1;
                        obj.right = (c2 << 16) + c3;
                        // Called once before and once after each pair's rounds, with the same
                        // array each time.
                        BlockState.expandKey(roundKeys);
                        // In each of the sixteen rounds, left is XORed with roundKeys[k] and
                        // mixed, the reflected method turns the result into next, and the halves
                        // shift so that right takes next. roundKeys therefore needs at least 18
                        // entries: 16 for the rounds and two for the final step.
                        for (int k = 0; k < 16; k++) {
                            final int step = StringDecryptor2.cursorA + 71;
                            StringDecryptor2.cursorB = step % 128;
                            final int stepParity = step % 2;
                            final int mix = BlockState.mix(obj.left ^= roundKeys[k]);
                            int next;
                            try {
                                final Object[] args = new Object[4];
                                args[3] = obj;
                                args[2] = obj;
                                args[1] = mix;
                                args[0] = obj;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(View.MeasureSpec.getSize(0)
                                            + 51, (char) (9557 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
                                            (android.os.Process.myTid() >> 22) + 3031);
                                    byte zero = (byte) 0;
                                    // The length of encodedBytes, truncated to a byte, becomes the
                                    // start argument of this one lookup.
                                    byte size = (byte) encodedBytes.length;
                                    Object[] name = new Object[1];
                                    decodeMethodName(zero, zero, size, name);
                                    method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                // The BlockState fills three of the argument slots and the mixed
                                // value sits in slot 1, matching the parameter types given to
                                // getMethod.
                                next = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break blocks;
                            }
                            obj.left = obj.right;
                            obj.right = next;
                        }
                        // After the rounds the halves swap once more and take the last two keys:
                        // the new right is left ^ roundKeys[16] and the new left is right ^
                        // roundKeys[17].
                        final int left = obj.left;
                        final int right = obj.right;
                        final int newRight = left ^ roundKeys[16];
                        obj.right = newRight;
                        final int newLeft = right ^ roundKeys[17];
                        obj.left = newLeft;
                        // >>> 16 takes the high half of each word for the first char of its pair.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        BlockState.expandKey(roundKeys);
                        final int index = obj.blockIndex;
                        // A pair that starts at int index i fills chars 2i through 2i+3, which
                        // matches the two chars per int in result.
                        result[index * 2] = block[0];
                        result[index * 2 + 1] = block[1];
                        result[index * 2 + 2] = block[2];
                        result[index * 2 + 3] = block[3];
                        try {
                            final Object[] args = new Object[2];
                            args[1] = obj;
                            args[0] = obj;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(52
                                        - (ViewConfiguration.getPressedStateDuration() >> 16),
                                        (char) ((KeyEvent.getMaxKeyCode() >> 16) + 31654),
                                        -16775103 - Color.rgb(0, 0, 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = zero;
                                Object[] name = new Object[1];
                                decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Goes back to the top of blocks so that the updated obj.blockIndex is
                            // read again.
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                            // Leaves blocks with error set; control goes to the rethrow after
                            // decodeKeys.
                            break;
                        }
                    }
                    // Only the first charCount chars are kept, so each caller passes the exact
                    // length of its label.
                    out[0] = new String(result, 0, charCount);
                    return;
                }
            }
            // Unwraps one level, so the exception raised inside a reflected method is thrown
            // instead of its InvocationTargetException wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // rethrow always throws; its return type exists only so that this line can be written
            // as a throw statement.
            throw rethrow(undeclared);
        }
    }
    
    static void initEncodedInts() {
        // The length of this table fixes keyCount, and with it the size of roundKeys in decode.
        encodedInts = new int[0];
    }
    
    /**
     * Builds a name of 1 - lengthFactor * 2 bytes. The first byte is 121 - start, and each later
     * byte adds data[index] to the running value, with index starting at 3 - offset * 4 and rising
     * by one each step. When lengthFactor is 0, as in every call shown, the loop stores one byte
     * and returns before it reads data.
     */
    private static void decodeMethodName(final int offset, final int lengthFactor, final short start, final Object[] out) {
        final byte[] data = encodedBytes;
        int value = 121 - start;
        int index = 3 - offset * 4;
        final int length = 1 - lengthFactor * 2;
        final byte[] bytes = new byte[length];
        int position = -1;
        final int last = length - 1;
        // For a null table, index is added to value before the first byte is stored.
        if (data == null) {
            position = -1;
            value = index + value;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte, taken
                // unsigned, to the char 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value = data[index] + value;
        }
    }
    
    static void initBytes() {
        // Also sets magic.
        encodedBytes = new byte[0];
        magic = 172;
    }

    // Throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged, whatever its
        // type.
        throw (T) thrown;
    }
}
