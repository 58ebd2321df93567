/*
 * Holds four optional settings, two CipherProvider values and two ByteNumber values, and converts
 * them to and from a tagged sequence, leaving out any value equal to the class-wide default.
 * getInstance returns an existing object, builds one from a sequence through the private
 * constructor, or yields null; toPayloadWriter writes the reverse mapping with the same tags 0 to
 * 3. The private decipher method turns int arrays into text, which supplies the error message for
 * an unknown tag. It calls helpers resolved by reflection and cached in DynamicLoader.methodCache,
 * and decodeName rebuilds their names. Several methods step the shared counters slot, slotCount,
 * decodeSlot and decodeSlotCount modulo 128 and pick a branch by the parity of the sum.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Extends Asn1Encodable so that toPayloadWriter supplies its encoded form; instances come from
 * getInstance or the public no-argument constructor.
 */
final public class TeaStringDecoder
    extends Asn1Encodable
{
    /**
     * Byte deltas that decodeName reads after its start value; initKeys sets it as the first step
     * of the static block.
     */
    private static byte[] encodedData = null;
    private static int decodeOffset;
    /**
     * Int table that decipher passes through the reflective converter twice: once as key material
     * and once as the source copied into the round schedule. initIntData fills it.
     */
    private static int[] intData;
    /**
     * decodeSlot and decodeSlotCount are rolling counters stepped only inside decipher after the
     * static block; each step adds a constant, stores the sum modulo 128 in the other counter, and
     * the parity of the sum chooses a branch.
     */
    private static int decodeSlot;
    private static int decodeSlotCount;
    /**
     * slot and slotCount play the same role for the static block, toPayloadWriter, getFirstCipher
     * and getInstance; the traces below start from slotCount 1.
     */
    private static int slot;
    private static int slotCount;
    /**
     * Class-wide defaults; each new instance copies them through its field initializers, and
     * toPayloadWriter compares against them to decide which tags to emit.
     */
    private static CipherProvider firstCipher;
    private static CipherProvider secondCipher;
    private static ByteNumber firstNumber;
    private static ByteNumber secondNumber;
    /**
     * Instance fields start at the defaults, so a sequence that leaves out a tag keeps that value
     * after the private constructor runs; these initializers read the statics the static block
     * assigns.
     */
    private CipherProvider cipherA = TeaStringDecoder.firstCipher;
    private CipherProvider cipherB = TeaStringDecoder.secondCipher;
    private ByteNumber numberA = TeaStringDecoder.firstNumber;
    private ByteNumber numberB = TeaStringDecoder.secondNumber;

    static{
        // initKeys runs before anything else so encodedData is assigned before any later step; the
        // counters then take their starting values.
        initKeys();
        decodeSlot = 0;
        decodeSlotCount = 1;
        slot = 0;
        slotCount = 1;
        initIntData();
        // secondCipher wraps firstCipher, so these two lines must stay in this order; swapping
        // them would pass null as the inner provider.
        firstCipher = new CipherProvider(PrimaryAlgorithms.DEFAULT_ID, FlagCodec.INSTANCE);
        secondCipher = new CipherProvider(SecondaryAlgorithms.DEFAULT_ID, firstCipher);
        firstNumber = new ByteNumber(20L);
        secondNumber = new ByteNumber(1L);
        // With slotCount 1 the sum is 4 and slot becomes 4. The even parity selects 42, so the
        // comparison is false and the block completes.
        int flow = slotCount + 3;
        slot = flow % 128;
        if ((flow % 2 != 0 ? 92 : 42) != 42) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decrypts a block-encoded string with the key schedule; the round helpers are resolved reflectively.
    private static void decipher(int[] data, int length, Object[] out) {
        // Results leave through out[0] rather than a return value. The method first maps both the
        // keys and the source through the cached int-to-int method. It copies the converted source
        // into a schedule sized by the key count, then decrypts data two ints at a time into
        // result and builds text from its first length chars. A failure from any reflective call
        // is stored in error and rethrown at the end.
        try {
            RoundState block = new RoundState();
            char[] quad = new char[4];
            // Each input int becomes two chars, so result has room for every block; a block of two
            // ints fills four slots starting at blockIndex * 2.
            char[] result = new char[data.length * 2];
            int[] keys = TeaStringDecoder.intData;
            Throwable error;
            decode: {
                // If intData were null, keys would stay null and keys.length below would throw a
                // NullPointerException that the outer catch rethrows.
                if (keys != null) {
                    int count = keys.length;
                    int[] converted = new int[count];
                    int index = 0;
                    while ((index < count ? 0 : 1) == 0) {
                        // Both branches convert the same entry through the same cached method; the
                        // parity only changes which expression builds the class lookup arguments
                        // on a cache miss.
                        int flow = decodeSlot + 43;
                        decodeSlotCount = flow % 128;
                        if (flow % 2 == 0) {
                            int value = keys[index];
                            int convertedValue;
                            try {
                                Object[] args = {value};
                                // The method is looked up once under the key 2088758631, and every
                                // later conversion in all four loops reuses it.
                                Map cache = DynamicLoader.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int classSeed = 33 - TextUtils.indexOf("", '0', 0, 0);
                                    char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 1);
                                    float zero = PointF.length(0.0F, 0.0F);
                                    Class loaded = (Class) DynamicLoader.loadClass(classSeed, classKey,
                                            (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1) + 1194);
                                    byte nameSeed = (byte) 0;
                                    byte nameLength = (byte) nameSeed;
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, nameLength, (byte) nameLength, name);
                                    // The rebuilt name must match a public static method taking
                                    // one int, since invoke is called with a null receiver.
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                convertedValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                // Stopping at the first failure leaves converted partly filled;
                                // the labelled break skips straight to the rethrow after the
                                // decode block.
                                error = thrown;
                                break decode;
                            }
                            converted[index] = convertedValue;
                            index <<= 0;
                            continue;
                        }
                        int value = keys[index];
                        int convertedValue;
                        try {
                            Object[] args = {value};
                            Map cache = DynamicLoader.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                int classSeed = View.MeasureSpec.getMode(0) + 34;
                                float zero = PointF.length(0.0F, 0.0F);
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class loaded = (Class) DynamicLoader.loadClass(classSeed,
                                        (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1),
                                        1195 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                                byte nameSeed = (byte) 0;
                                byte nameLength = (byte) nameSeed;
                                Object[] name = new Object[1];
                                decodeName(nameSeed, nameLength, (byte) nameLength, name);
                                method = loaded.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            convertedValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        converted[index] = convertedValue;
                        index++;
                    }
                    // From here keys holds converted values, but only its length is used, to size
                    // the schedule.
                    keys = converted;
                }
                int keyCount = keys.length;
                int[] schedule = new int[keyCount];
                // The schedule comes from a second conversion of intData, not from the converted
                // keys.
                int[] source = TeaStringDecoder.intData;
                if (source != null) {
                    int sourceCount = source.length;
                    int[] converted = new int[sourceCount];
                    int index = 0;
                    while ((index < sourceCount ? 1 : 0) == 1) {
                        int flow = decodeSlotCount + 45;
                        decodeSlot = flow % 128;
                        if (flow % 2 != 0) {
                            int value = source[index];
                            int convertedValue;
                            try {
                                Object[] args = {value};
                                Map cache = DynamicLoader.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int classSeed = 34 - Gravity.getAbsoluteGravity(0, 0);
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class loaded = (Class) DynamicLoader.loadClass(classSeed,
                                            (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 1194);
                                    byte nameSeed = (byte) 0;
                                    byte nameLength = (byte) nameSeed;
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, nameLength, (byte) nameLength, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                convertedValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            converted[index] = convertedValue;
                            index /= 1;
                        } else {
                            int value = source[index];
                            int convertedValue;
                            try {
                                Object[] args = {value};
                                Map cache = DynamicLoader.methodCache;
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class loaded = (Class) DynamicLoader.loadClass((globalActionKeyTimeout
                                            < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 33,
                                            (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            Color.green(0) + 1194);
                                    byte nameSeed = (byte) 0;
                                    byte nameLength = (byte) nameSeed;
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, nameLength, (byte) nameLength, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                convertedValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            converted[index] = convertedValue;
                            index++;
                        }
                    }
                    source = converted;
                }
                // Copies keyCount entries. The rounds read schedule[0] through schedule[17], so
                // fewer than 18 entries makes the block loop throw ArrayIndexOutOfBoundsException.
                System.arraycopy(source, 0, schedule, 0, keyCount);
                block.index = 0;
                // block.index is the only cursor and is read at the top of each pass. Nothing in
                // this loop itself changes it, so progress depends on the helper called after each
                // block.
                blocks: while (true) {
                    int position = block.index;
                    if (position < data.length) {
                        int flow = decodeSlot + 43;
                        decodeSlotCount = flow % 128;
                        int parity = flow % 2;
                        // Reads data[position] and data[position + 1], so a block needs two ints.
                        // Each int is split into its high and low 16 bits and rejoined; for
                        // example 0x00010002 gives chars 1 and 2 and rebuilds left as 0x00010002.
                        int word = data[position];
                        char high = quad[0] = (char) (word >> 16);
                        char low = quad[1] = (char) word;
                        char nextHigh = quad[2] = (char) (data[position + 1] >> 16);
                        position++;
                        char nextLow = quad[3] = (char) data[position];
                        block.left = (high << 16) + low;
                        block.right = (nextHigh << 16) + nextLow;
                        // expandKey is applied to the schedule both before the rounds and after
                        // the block is written back.
                        RoundState.expandKey(schedule);
                        // Sixteen rounds: left is XORed with the round key and mixed, then the
                        // mixed value and the block go to the reflective round method. The halves
                        // then rotate so that right receives the round result.
                        for (int round = 0; round < 16; round++) {
                            int mixed = RoundState.mix(block.left ^= schedule[round]);
                            int roundResult;
                            try {
                                Object[] args = new Object[4];
                                args[3] = block;
                                args[2] = block;
                                args[1] = mixed;
                                args[0] = block;
                                Map cache = DynamicLoader.methodCache;
                                Object method = cache.get(-525720768);
                                if (method == null) {
                                    Class loaded = (Class) DynamicLoader.loadClass(Color.argb(0, 0, 0, 0)
                                            + 51, (char) (9557 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                                            3031 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    byte nameSeed = (byte) 0;
                                    // Here the third argument to decodeName is the length of
                                    // encodedData rather than a fixed value, which shifts the
                                    // start value of the rebuilt name.
                                    byte nameLength = (byte) encodedData.length;
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, (byte) nameSeed, nameLength, name);
                                    // The round method must be static and accept (Object, int,
                                    // Object, Object); the block itself fills three of those
                                    // positions.
                                    method = loaded.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-525720768, method);
                                }
                                roundResult = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break blocks;
                            }
                            block.left = block.right;
                            block.right = roundResult;
                        }
                        int left = block.left;
                        int right = block.right;
                        // After the rounds the halves are swapped and whitened: the new right is
                        // left XOR schedule[16] and the new left is right XOR schedule[17].
                        int newRight = left ^ schedule[16];
                        block.right = newRight;
                        int newLeft = right ^ schedule[17];
                        block.left = newLeft;
                        quad[0] = (char) (newLeft >>> 16);
                        quad[1] = (char) newLeft;
                        quad[2] = (char) (newRight >>> 16);
                        quad[3] = (char) newRight;
                        RoundState.expandKey(schedule);
                        int blockIndex = block.index;
                        // A block writes result[blockIndex * 2] through result[blockIndex * 2 +
                        // 3]; with blockIndex 2 that is slots 4 to 7.
                        result[blockIndex * 2] = quad[0];
                        result[blockIndex * 2 + 1] = quad[1];
                        result[blockIndex * 2 + 2] = quad[2];
                        result[blockIndex * 2 + 3] = quad[3];
                        try {
                            // Calls a static (Object, Object) helper with the block twice, cached
                            // under -1688645334, then continues the loop; a failure breaks out of
                            // the block loop to the rethrow.
                            Object[] args = new Object[2];
                            args[1] = block;
                            args[0] = block;
                            Map cache = DynamicLoader.methodCache;
                            Object method = cache.get(-1688645334);
                            if (method == null) {
                                Class loaded = (Class) DynamicLoader.loadClass(KeyEvent.getDeadChar(0, 0)
                                        + 52, (char) (View.MeasureSpec.getMode(0) + 31654),
                                        2113 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                byte nameSeed = (byte) 0;
                                byte nameLength = (byte) nameSeed;
                                Object[] name = new Object[1];
                                // The third argument is 1 here, so the rebuilt name starts one
                                // below the value used for the int converter lookups.
                                decodeName(nameSeed, nameLength, (byte) (nameLength + 1), name);
                                method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                            break;
                        }
                    }
                    // Takes the first length chars, so length must not exceed result.length or the
                    // String constructor throws StringIndexOutOfBoundsException.
                    String text = new String(result, 0, length);
                    int flow = decodeSlotCount + 107;
                    decodeSlot = flow % 128;
                    // On an even sum the text goes into out[0] and the method returns.
                    if (flow % 2 == 0) {
                        out[0] = text;
                        return;
                    }
                    try {
                        throw null;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                }
            }
            // Reflection wraps a helper's exception in InvocationTargetException, so the cause,
            // when present, is rethrown to surface the helper's own exception.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave without a throws clause; its RuntimeException
            // return type only lets this line compile as a throw.
            throw rethrow(undeclared);
        }
    }

    /**
     * Fills intData; the static block calls it after initKeys and the counter setup and before the
     * ciphers are built.
     */
    static void initIntData() {
        intData = new int[]{};
    }

    @Override
    public final PayloadWriter toPayloadWriter()
    {
        // Capacity 4 matches the four optional entries.
        Asn1EncodableVector v = new Asn1EncodableVector(4);

        // Only values that differ from the class defaults are written, each under the tag the
        // private constructor maps back: 0 and 1 for the ciphers, compared with equals, and 2 and
        // 3 for the numbers, compared with sameAs.
        if (!cipherA.equals(firstCipher))
        {
            v.add(new DispatchNode(true, 0, cipherA));
        }
        if (!cipherB.equals(secondCipher))
        {
            v.add(new DispatchNode(true, 1, cipherB));
            int flow = slotCount + 31;
            slot = flow % 128;
            int parity = flow % 2;
        }
        if (!numberA.sameAs(firstNumber))
        {
            v.add(new DispatchNode(true, 2, numberA));
        }
        if (!numberB.sameAs(secondNumber))
        {
            v.add(new DispatchNode(true, 3, numberB));
        }

        // An instance that still holds all four defaults produces an empty sequence.
        DerSequence sequence = new DerSequence(v);
        int flow = slotCount + 91;
        slot = flow % 128;
        int parity = flow % 2;
        return sequence;
    }

    public final CipherProvider getFirstCipher()
    {
        // Starting from slotCount 1, flow is 28 and its parity is 0, which enters the branch.
        // count then becomes 18, and its even parity returns cipherA.
        int count = TeaStringDecoder.slotCount;
        int flow = count + 27;
        slot = flow % 128;
        int parity = flow % 2;
        int zero = 0;
        if ((parity != 0 ? 1 : 0) != 1) {
            CipherProvider cipher = this.cipherA;
            count += 17;
            slot = count % 128;
            if ((count % 2 != 0 ? 1 : zero) != 1) {
                return cipher;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private TeaStringDecoder(Asn1Sequence sequence) {
        // Each element must be a Source3, or the cast throws ClassCastException. The tag selects
        // the field, and a repeated tag overwrites the earlier value.
        for (int i = 0; i != sequence.size(); i++) {
            Source3 tagged = (Source3) sequence.get(i);
            int tag = tagged.getTag();
            if (tag != 0) {
                if (tag != 1) {
                    if (tag != 2) {
                        if (tag != 3) {
                            // Any tag outside 0 to 3 throws IllegalArgumentException with a
                            // message built by decipher; messageLength is 10 plus the sign of
                            // elapsedRealtime and sets how many chars are taken.
                            int[] encrypted = {};
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int messageLength = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 10;
                            Object[] message = new Object[1];
                            decipher(encrypted, messageLength, message);
                            // intern returns the pooled canonical copy of the message string.
                            String text = ((String) message[0]).intern();
                            throw new IllegalArgumentException(text);
                        }
                        numberB = ByteNumber.getInstance(tagged, true);
                    } else {
                        this.numberA = ByteNumber.getInstance(tagged, true);
                    }
                } else {
                    cipherB = CipherProvider.fromSource(tagged);
                }
            } else {
                cipherA = CipherProvider.fromSource(tagged);
            }
        }
    }

    /**
     * Leaves all four fields at the class defaults copied by the field initializers.
     */
    public TeaStringDecoder() {}

    public static TeaStringDecoder getInstance(Object o)
    {
        // Starting from slotCount 1, flow is 32 and slot becomes 32. For an existing instance,
        // next becomes 81 and so does slotCount; the odd parity sets check to 8, so the instance
        // is returned unchanged.
        int flow = slotCount + 31;
        int next = flow % 128;
        slot = next;
        int parity = flow % 2;
        boolean isDecoder = o instanceof TeaStringDecoder;
        int zero = 0;
        if (isDecoder)
        {
            next += 49;
            int count = next % 128;
            slotCount = count;
            int check = next % 2 == 0 ? 3 : 8;
            TeaStringDecoder decoder = (TeaStringDecoder) o;
            if (check != 8) {
                try {
                    int trap = 8 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            count += 63;
            slot = count % 128;
            int trailing = count % 2;
            return decoder;
        }
        // Other non-null input goes through Asn1Sequence.getInstance and the private constructor;
        // with slotCount 1, after is 38 and the even parity returns the new object. Null input
        // returns null.
        if (o != null)
        {
            TeaStringDecoder decoder = new TeaStringDecoder(Asn1Sequence.getInstance(o));
            int after = slotCount + 37;
            slot = after % 128;
            if ((after % 2 == 0 ? 1 : zero) != 0) {
                return decoder;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    // Rebuilds a name from a start value and the running byte deltas in encodedData.
    private static void decodeName(int m, short n, int c, Object[] obj){
        // With m, n and c all 0, position is 4, length is 1 and current is 121, so the loop stores
        // one byte and returns before reading source. The (byte) cast wraps every stored value
        // into the byte range.
        int position = 4 - m * 4;
        int length = 1 - n * 4;
        byte[] source = encodedData;
        int current = 121 - c;
        byte[] bytes = new byte[length];
        int index;
        // When encodedData is null, position moves on by one and current gains the old position;
        // with length 1 the loop still returns before indexing source.
        if (source == null) {
            int step = position;
            position++;
            current += step;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            bytes[index] = (byte) current;
            if (next == length) {
                // String(byte[], int hibyte) makes each char (hibyte << 8) | (b & 0xff), so with
                // hibyte 0 every byte becomes the char of the same unsigned value.
                obj[0] = new String(bytes, 0);
                return;
            }
            // Deltas accumulate, so each byte is the previous one plus the next entry; a name of k
            // bytes reads k - 1 entries starting at position.
            byte delta = source[position];
            position++;
            current += delta;
            index = next;
        }
    }

    /**
     * Sets the delta table that decodeName reads; the static block runs this as its first step.
     */
    static void initKeys(){
        encodedData = new byte[]{};
        decodeOffset = 136;
    }

    /**
     * The unchecked cast is erased, so T is inferred as RuntimeException at the call site and
     * checked throwables pass the compiler while the original object is thrown at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
