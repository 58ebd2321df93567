/*
 * KeyBlob holds a key structure parsed from an ASN.1 sequence: an optional version number tagged
 * 0, then an Asn1ValueTriple, two numbers and two byte resources in a fixed order. The private
 * constructor reads these fields in that order, and toPayloadWriter writes them back in the same
 * order as a DER sequence. Accessors return the stored values, and byte resources pass through
 * ByteResource.dispatchBytes and ByteArrays.copy. The static counters cursorA/cursorB and
 * stateA/stateB are shared by all instances and updated on most calls. Error text comes from
 * decodeWords, which decodes round keys through reflectively resolved methods cached in
 * MethodCache.methods and then runs 16 Feistel rounds over pairs of ints.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class KeyBlob
    extends Asn1Encodable
{
    /**
     * Byte table read by decodeString; its length also supplies the base and shift used to decode
     * method names. It is set by initEncoded from the static initializer.
     */
    private static byte[] encodedTable = null;
    private static int tableSeed = 0;
    /**
     * Counters stay in the range 0..127 because every update is taken modulo 128.
     */
    private static int stateA;
    private static int stateB;
    private static int cursorA;
    private static int cursorB;
    /**
     * Round-key words; each one is passed through a reflectively resolved int-to-int method before
     * it is used.
     */
    private static int keyWords[];
    /**
     * Defaults to zero, and toPayloadWriter writes it only when it is nonzero.
     */
    private java.math.BigInteger keyNumber;
    private Asn1ValueTriple triple;
    private ByteNumber numberOne;
    private ByteResource resourceOne;
    private ByteNumber numberTwo;
    private ByteResource resourceTwo;

    /**
     * tag, tagComplement and hash are ignored, and args goes straight to keyBytesOf, so args[0]
     * must be a KeyBlob.
     */
    public static Object keyBytesDispatch(Object[] args, int tag, int tagComplement, int hash)
    {
        return KeyBlob.keyBytesOf(args);
    }

    static {
        // Runs first so encodedTable is set before any static method can reach decodeString.
        initEncoded();
        stateA = 0;
        stateB = 1;
        cursorA = 0;
        cursorB = 1;
        keyWords = new int[] {};
    }

    // Decodes an encoded message: the round keys are first decoded through cached
    // reflective calls, then each pair of words runs through 16 Feistel rounds.
    private static void decodeWords(int data[], int length, Object[] out) {
        // Every Throwable, checked or not, leaves this method through sneakyThrow.
        try {
            CipherState src = new CipherState();
            char[] temp = new char[4];
            char[] chars = new char[data.length*2];
            int[] srcKey = KeyBlob.keyWords;
            Throwable failure;
            decoding: {
                // This pass runs only when keyWords is non-null. If stateB + 75 is odd it starts
                // at index 1, so keys[0] keeps its default of zero.
                if ((srcKey != null ? 0 : 1) == 0) {
                    int step = KeyBlob.stateB + 75;
                    KeyBlob.stateA = step%128;
                    int[] keys;
                    int i1;
                    int count;
                    if (step%2 != 0) {
                        count = srcKey.length;
                        keys = new int[count];
                        i1 = 1;
                    } else {
                        count = srcKey.length;
                        keys = new int[count];
                        i1 = 0;
                    }

                    while (i1 < count) {
                        KeyBlob.stateA = (KeyBlob.stateB + 47)%128;
                        int word = srcKey[i1];
                        int decoded;
                        try {
                            Object[] callParams = {word};
                            Map cache = MethodCache.methods;
                            // The Method is resolved once under this key and then reused; the
                            // cache is the shared MethodCache.methods map.
                            Object o = cache.get(2088758631);
                            if (o == null) {
                                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                Class owner = (Class) MethodCache.loadClass(34
                                        - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                        (char) TextUtils.getOffsetAfter("", 0),
                                        1193 - TextUtils.lastIndexOf("", '0', 0, 0));
                                byte base = (byte) encodedTable.length;
                                byte shift = (byte) (base - 4);
                                Object[] name = new Object[1];
                                decodeString(base, shift, (byte) shift, name);
                                o = owner.getMethod((String) name[0], int.class);
                                cache.put(2088758631, o);
                            }
                            // The word is boxed into callParams and passed to a static method; the
                            // Integer result is unboxed.
                            decoded = (Integer) ((Method) o).invoke(null, callParams);
                        } catch(Throwable e) {
                            failure = e;
                            // Jumps out of the whole labelled block to the rethrow code at the
                            // end, skipping the rounds.
                            break decoding;
                        }

                        keys[i1] = decoded;
                        ++i1;
                        KeyBlob.stateB = (KeyBlob.stateA + 57)%128;
                    }
                    // The decoded array has the same length as keyWords, so count below is still
                    // keyWords.length.
                    srcKey = keys;
                }

                int count = srcKey.length;
                int[] params = new int[count];
                // This second pass decodes keyWords again from the static field, so params is
                // filled from this result and not from srcKey.
                int[] rawKeys = KeyBlob.keyWords;
                if (rawKeys != null) {
                    int rawCount = rawKeys.length;
                    int[] decodedKeys = new int[rawCount];
                    int i1 = 0;
                    // Same test as i1 < rawCount.
                    while ((i1 < rawCount ? 64 : 17) != 17) {
                        int step = KeyBlob.stateA + 103;
                        KeyBlob.stateB = step%128;
                        // The parity of stateA + 103 picks the branch; both branches resolve and
                        // invoke the same cached method.
                        if ((step%2 == 0 ? 1 : 0) != 1) {
                            int word = rawKeys[i1];
                            int decoded;
                            try {
                                Object[] callParams = {word};
                                Map cache = MethodCache.methods;
                                Object o = cache.get(2088758631);
                                if (o == null) {
                                    int classIndex = 34 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                    char classKey = (char) (MotionEvent.axisFromString("") + 1);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class owner = (Class) MethodCache.loadClass(classIndex, classKey,
                                            1195 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                    byte base = (byte) encodedTable.length;
                                    byte shift = (byte) (base - 4);
                                    Object[] name = new Object[1];
                                    decodeString(base, shift, (byte) shift, name);
                                    o = owner.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, o);
                                }
                                decoded = (Integer) ((Method) o).invoke(null, callParams);
                            } catch(Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            decodedKeys[i1] = decoded;
                            i1++;
                        } else {
                            int word = rawKeys[i1];
                            int decoded;
                            try {
                                Object[] callParams = {word};
                                Map cache = MethodCache.methods;
                                Object o = cache.get(2088758631);
                                if (o == null) {
                                    int classIndex = 34 - View.MeasureSpec.makeMeasureSpec(0, 0);
                                    char classKey = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class owner = (Class) MethodCache.loadClass(classIndex, classKey,
                                            (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 1194);
                                    byte base = (byte) encodedTable.length;
                                    byte shift = (byte) (base - 4);
                                    Object[] name = new Object[1];
                                    decodeString(base, shift, (byte) shift, name);
                                    o = owner.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, o);
                                }
                                decoded = (Integer) ((Method) o).invoke(null, callParams);
                            } catch(Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            decodedKeys[i1] = decoded;
                            i1 += 0;
                        }
                    }
                    rawKeys = decodedKeys;
                }

                // params receives count decoded words; the rounds read params[0] through
                // params[17], so at least 18 words are needed.
                System.arraycopy(rawKeys, 0, params, 0, count);
                src.blockIndex = 0;

                rounds: while (true) {
                    int index = src.blockIndex;
                    // Each block reads data[index] and data[index + 1]. This method never advances
                    // blockIndex, and the loop ends once it reaches data.length.
                    if (index < data.length) {
                        KeyBlob.stateA = (KeyBlob.stateB + 101)%128;
                        int word = data[index];
                        char c0 = temp[0] = ((char)(word >> 16));
                        char c1 = temp[1] = ((char)word);
                        char c2 = temp[2] = ((char)(data[index + 1] >> 16));
                        index++;
                        char c3 = temp[3] = ((char)data[index]);
                        // Each char is unsigned, so (c0 << 16) + c1 rebuilds the int exactly; for
                        // example, 0x00410042 splits into 0x0041 and 0x0042 and is rebuilt
                        // unchanged.
                        src.left = (c0 << 16) + c1;
                        src.right = (c2 << 16) + c3;
                        // Permutes params in place before the rounds and again after them, so key
                        // order changes from block to block.
                        CipherState.permuteKeys(params);

                        // Same test as round < 16; each round uses params[round].
                        for (int round = 0; (round < 16 ? 21 : 32) == 21; ++round)
                        {
                            KeyBlob.stateB = (KeyBlob.stateA + 11)%128;
                            // left is XORed with the round key in place, and roundFunction mixes
                            // the result. The cached method gets (src, mixed, src, src), and its
                            // int becomes the new right while the old right moves to left.
                            int mixed = CipherState.roundFunction(src.left ^= params[round]);
                            int ret;
                            try {
                                Object[] callParams = new Object[4];
                                callParams[3] = src;
                                callParams[2] = src;
                                callParams[1] = mixed;
                                callParams[0] = src;
                                Map cache = MethodCache.methods;
                                Object o = cache.get(-525720768);
                                if (o == null) {
                                    Class owner = (Class) MethodCache.loadClass(View.MeasureSpec.makeMeasureSpec(0,
                                            0) + 51, (char) (9556 - TextUtils.indexOf("", '0', 0)),
                                            TextUtils.indexOf("", '0') + 3032);
                                    byte base = (byte) 0;
                                    byte shift = (byte) base;
                                    Object[] name = new Object[1];
                                    decodeString(base, shift, (byte) shift, name);
                                    o = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-525720768, o);
                                }
                                ret = (Integer) ((Method) o).invoke(null, callParams);
                            } catch(Throwable e) {
                                failure = e;
                                break rounds;
                            }
                            src.left = src.right;
                            src.right = ret;
                        }

                        int left = src.left;
                        int right = src.right;
                        // Undoes the swap from the last round and whitens the halves with the last
                        // two keys, params[16] and params[17].
                        int newRight = left ^ params[16];
                        src.right = newRight;
                        int newLeft = right ^ params[17];
                        src.left = newLeft;
                        temp[0] = ((char)(newLeft >>> 16));
                        temp[1] = ((char)newLeft);
                        temp[2] = ((char)(newRight >>> 16));
                        temp[3] = ((char)newRight);
                        CipherState.permuteKeys(params);
                        int block = src.blockIndex;
                        // Each block writes four chars starting at blockIndex * 2, into an array
                        // of data.length * 2 chars.
                        chars[block * 2] = temp[0];
                        chars[block * 2 + 1] = temp[1];
                        chars[block * 2 + 2] = temp[2];
                        chars[block * 2 + 3] = temp[3];
                        try {
                            Object[] callParams = new Object[2];
                            callParams[1] = src;
                            callParams[0] = src;
                            Map cache = MethodCache.methods;
                            Object o = cache.get(-1688645334);
                            if (o == null) {
                                long elapsed = SystemClock.elapsedRealtimeNanos();
                                Class owner = (Class) MethodCache.loadClass(53
                                        - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1),
                                        (char) (AndroidCharacter.getMirror('0') + 31606),
                                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2113);
                                byte base = (byte) 3;
                                byte shift = (byte) (base - 3);
                                Object[] name = new Object[1];
                                decodeString(base, shift, (byte) shift, name);
                                o = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, o);
                            }
                            ((Method) o).invoke(null, callParams);
                            // Goes on to the next block once the end-of-block method has been
                            // invoked.
                            continue;
                        } catch(Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    // Only the first length chars become the string, so length must not exceed
                    // data.length * 2.
                    out[0] = new String(chars, 0, length);
                    return;
                }
            }

            // Reached only through break decoding. Method.invoke wraps the target's exception in
            // an InvocationTargetException, so the cause is rethrown when it is present.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static Object keyBytesOf(Object[] args)
    {
        // Reads resourceOne of the KeyBlob passed in args[0]; the parity of cursorA + 85 picks the
        // branch.
        KeyBlob src = (KeyBlob) args[0];
        int i = cursorA + 85;
        cursorB = i%128;
        int flag = i%2 == 0 ? 1 : 0;
        ByteResource obj = src.resourceOne;
        if (flag == 0) {
            return ByteArrays.copy((byte[]) ByteResource.dispatchBytes(new Object[] {obj}, -1479481065, 1479481065, System.identityHashCode(obj)));
        }
        ByteArrays.copy((byte[]) ByteResource.dispatchBytes(new Object[] {obj}, -1479481065, 1479481065, System.identityHashCode(obj)));
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter()
    {
        // Room for six elements: the optional version plus the five required fields.
        Asn1EncodableVector payloads = new Asn1EncodableVector(6);
        if (this.keyNumber.compareTo(java.math.BigInteger.valueOf(0L)) != 0)
        {
            // The version is written under tag 0, the tag that the constructor requires when it
            // reads it back.
            payloads.add(new DispatchNode(true, 0, new ByteNumber(keyNumber)));
            cursorB = (cursorA+81)%128;
        }
        // This order must match the constructor's read order, or a round trip would put values in
        // the wrong fields.
        payloads.add(triple);
        payloads.add(numberOne);
        payloads.add(resourceOne);
        payloads.add(numberTwo);
        payloads.add(resourceTwo);
        return new DerSequence(payloads);
    }

    public final byte[] resourceTwoBytes()
    {
        // Moves both shared counters; the returned bytes do not depend on them.
        cursorA = (cursorB+77)%128;
        ByteResource t = resourceTwo;
        byte[] bytes = ByteArrays.copy((byte[])ByteResource.dispatchBytes(new Object[]{t}, -1479481065, 1479481065, System.identityHashCode(t)));
        cursorB = (cursorA + 11)%128;
        return bytes;
    }

    public final java.math.BigInteger getNumberTwo()
    {
        // The parity of cursorB + 73 picks the branch.
        int i = cursorB + 73;
        cursorA = i%128;
        if (i%2 == 0)
        {
            return this.numberTwo.value();
        }
        else
        {
            this.numberTwo.value();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public final byte[] toBytes()
    {
        // The three extra arguments are not read by keyBytesDispatch; only this is used.
        return (byte[])keyBytesDispatch(new Object[] {this}, 837643641, -837643641, System.identityHashCode(this));
    }

    public final java.math.BigInteger getNumberOne() {
        cursorB = (cursorA + 5)%128;
        BigInteger bigInt = this.numberOne.value();
        cursorB = (cursorA + 65)%128;
        return bigInt;
    }

    public final Asn1ValueTriple getTriple()
    {
        Asn1ValueTriple obj;
        // The counter is read before the update, so cursorB ends as the old cursorA plus 75,
        // modulo 128.
        int counter = cursorA;
        int i = counter + 13;
        cursorB = i%128;

        if (i%2 != 0) obj = this.triple;
        else
        {
            obj = this.triple;
            try
            {
                int a = 30/0;
            }
            catch (Throwable z)
            {
                throw z;
            }
        }
        counter += 75;
        cursorB = counter%128;
        return obj;
    }

    public static KeyBlob from(Object obj)
    {
        int i = cursorB + 9;
        int next = i%128;
        cursorA = next;
        // A KeyBlob is returned as is, and any other non-null object is parsed as a sequence; only
        // null reaches the code below.
        if (obj instanceof KeyBlob) return (KeyBlob) obj;
        if (obj != null) return new KeyBlob(Asn1Sequence.from(obj));
        next += 31;
        cursorB = next%128;
        if (next%2 != 0) return null;
        try
        {
            int a = 10/0;
            return null;
        }
        catch (Throwable z)
        {
            throw z;
        }
    }

    private KeyBlob(Asn1Sequence sequence)
    {
        // Zero marks an absent version, which toPayloadWriter then leaves out.
        keyNumber = java.math.BigInteger.valueOf(0L);
        int index = 0;
        // A leading tagged element shifts the five required fields by one: positions 1 to 5
        // instead of 0 to 4.
        if (sequence.get(0) instanceof Source3) {
            Source3 tagged = (Source3) sequence.get(0);
            // The element is rejected when the dispatch check is false or its tag is not 0; the
            // message text comes from decodeWords.
            if (!(Boolean) Source3.dispatch(new Object[]{tagged}, -2117213282, 2117213284,
                    System.identityHashCode(tagged)) || tagged.getTag() != 0) {
                int[] encoded = {};
                Object[] params = new Object[1];
                decodeWords(encoded, 18 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), params);
                String s = ((String)params[0]).intern();
                throw new IllegalArgumentException(s);
            }

            // The tagged element's base element holds the version number.
            keyNumber = ByteNumber.from(tagged.baseElement()).value();
            index = 1;
        }

        // Fields are read strictly in order: triple, numberOne, resourceOne, numberTwo,
        // resourceTwo.
        triple = Asn1ValueTriple.wrap(sequence.get(index));

        int i = index + 1;
        numberOne = ByteNumber.from(sequence.get(i));

        ++i;
        resourceOne = ByteResource.from(sequence.get(i));

        ++i;
        numberTwo = ByteNumber.from(sequence.get(i));

        ++i;
        resourceTwo = ByteResource.from(sequence.get(i));
    }

    // Rebuilds a string from the encoded table by running differences.
    private static void decodeString(short base, int lengthKey, short offsetKey, Object[] res)
    {
        // Produces 1 - 2 * lengthKey bytes; for example, lengthKey = -2 gives 5. value starts at
        // base + 117, and each later byte is the previous value minus table[offset + 1], with
        // offset starting at 3 - 2 * offsetKey.
        int n = 1-lengthKey*2;
        byte[] table = encodedTable;
        int value = base + 117;
        int offset = 3-offsetKey*2;
        byte[] temp = new byte[n];
        int c = 0;

        if (table==null) {
            // With no table, the start value is mirrored around offset.
            value = -value+offset;
        }

        do {
            temp[c] = (byte)value;
            if (++c==n)
            {
                // String(byte[], int hibyte) turns each byte into a char whose high byte is 0.
                res[0] = new String(temp, 0);
                return;
            }
            value = -table[offset+1] + value;
            ++offset;
        } while (true);
    }

    static void initEncoded()
    {
        encodedTable = new byte[] {};
        // Runs once from the static initializer, before the counters are set.
        tableSeed = 173;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
