/*
 * Parses and rebuilds a key record held as an ASN.1 sequence: a version integer that must equal 1,
 * a range value, a nested sequence read through EcKeyHolder, a cipher handle, a modulus, and an
 * optional exponent. getInstance routes through create and fromObject to the private sequence
 * constructor. The public constructor builds the same record from parts and derives the range from
 * the context's field. toPayloadWriter writes the fields back in the order the parser reads them.
 * Most methods also update the static counters stateSlot and opIndex, which every instance and
 * thread shares. Error messages come from decodeString.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;
import com.nordarex.tsdk.i.EcKeyHolder;

/**
 * No method shown reassigns the instance fields once a constructor has finished, so each getter
 * returns what parsing or the public constructor stored.
 */
public class PublicKeyInfo extends Asn1Encodable implements Asn1Convertible
{
    /**
     * Taken from EcKeyHolder when parsing, or from the caller in the public constructor; it
     * decides how the range is derived there.
     */
    private Context2			context;
    private BigInteger			modulus;
    private BigInteger			exponent;           // optional, may be null
    /**
     * Either element 3 of the parsed sequence as is, or a new handle wrapped around that element
     * and the context.
     */
    private CipherHandle		cipherHandle;
    private byte[]				encoded;
    /**
     * Written back as element 1 by toPayloadWriter.
     */
    private RangeValue				range;

    /**
     * Written as the version element, matching the parser's check that element 0 holds the value
     * 1.
     */
    private static final BigInteger ONE = BigInteger.valueOf(1);

    /**
     * Kept modulo 128 by every update.
     */
    private static int stateSlot = 0;
    private static int opIndex = 1;
    /**
     * Play the same role for decodeString that stateSlot and opIndex play for the other methods.
     */
    private static int decodeStep;
    private static int decodeSlot;
    /**
     * initStatics sets both flags to true, so decodeString takes the emptyMode branch and returns
     * from it.
     */
    private static boolean imageMode;
    private static boolean emptyMode;
    private static int flagValue;
    private static char[] charTable;
    private static byte[] stringTable;
    private static int stringSeed;

    static {
        // The tables are set before the counters are reset, and the last step leaves stateSlot at
        // (1 + 51) % 128 = 52 once the class is loaded.
        initTables();
        decodeStep = 0;
        decodeSlot = 1;
        stateSlot = 0;
        opIndex = 1;
        initStatics();
        int step = opIndex + 51;
        stateSlot = step % 128;
    }

    /**
     * Only args[0] is used; the tag, negated tag and timestamp have no effect on the result.
     */
    public static Object create(Object[] args, int tag, int negatedTag, int timestamp) {
        return fromObject(args);
    }

    /**
     * Builds a string of len * 2 + 1 characters. The first character comes from 106 - base, and
     * each later one subtracts the next stringTable byte, starting at index start + 4. The result
     * is stored in out[0].
     */
    private static void lookupName(int len, byte start, byte base, Object[] out) {
        int index = start + 4;
        int value = 106 - base;
        byte[] table = stringTable;
        int total = len * 2 + 1;
        byte[] buf = new byte[total];
        int last = total - 1;
        int i = 0;
        // When no table is set, the start value is lowered once by start + 4.
        if (table == null) {
            value = -index + value;
        }
        // The break comes before the table read, so with len 0 exactly one byte is written and
        // stringTable is never indexed.
        for (;;) {
            buf[i] = (byte) value;
            index++;
            if (i == last) break;
            value = -table[index] + value;
            i++;
        }
        // This String constructor takes each byte as the low eight bits of a char, with a high
        // byte of 0.
        out[0] = new String(buf, 0);
    }

    static void initTables() {
        stringTable = new byte[]{};
        stringSeed = 212;
    }

    static void initStatics() {
        imageMode = true;
        emptyMode = true;
        flagValue = 1517326915;
        charTable = new char[] {};
    }

    /**
     * A null args[0] gives null. Any other value goes to Asn1Sequence.getInstance and then the
     * private constructor, which may throw for a malformed sequence.
     */
    private static Object fromObject(Object[] args) {
        int idx = 0;
        Object obj = args[idx];

        int step = stateSlot + 109;
        opIndex = step % 128;

        if (obj != null) {
            PublicKeyInfo info = new PublicKeyInfo(Asn1Sequence.getInstance(obj));
            int next = stateSlot + 95;
            opIndex = next % 128;
            if (next % 2 == 0) {
                int trap = 87 / 0;
                return info;
            }
            return info;
        }
        return null;
    }

    /**
     * Passes obj as the only element of the argument array, so a null obj yields null instead of
     * an exception.
     */
    public static PublicKeyInfo getInstance(
        Object obj)
    {
        return (PublicKeyInfo)create(new Object[] { obj }, -2068391340, 2068391340, (int) System.currentTimeMillis());
    }

    /**
     * Delegates to the cipher handle, so the result depends on which handle the constructor
     * stored.
     */
    public final KeyPair2 getKeyPair() {
        int step = stateSlot + 69;
        opIndex = step % 128;

        KeyPair2 point = cipherHandle.getKeyPair();
        int next = opIndex + 101;
        stateSlot = next % 128;

        return point;
    }

    public final Context2 getContext() {
        int counter = opIndex;
        int step = counter + 71;
        stateSlot = step % 128;

        Context2 value = this.context;
        int next = counter + 41;
        stateSlot = next % 128;

        return value;
    }

    /**
     * Returns the integer read from element 4, or the one given to the public constructor.
     */
    public final BigInteger getModulus()
    {
        int step = opIndex + 69;
        int slot = step % 128;
        stateSlot = slot;

        if (step % 2 == 0)
        {
            BigInteger value = this.modulus;
            slot += 77;
            opIndex = slot % 128;
            return value;
        }
        throw new NullPointerException();
    }

    /**
     * Element 0 must be a ByteNumber holding 1, or an IllegalArgumentException is thrown. Elements
     * 1 to 4 must have the types they are cast to, or a ClassCastException follows.
     */
    private PublicKeyInfo(
        Asn1Sequence  seq)
    {
        if (seq.getObjectAt(0) instanceof ByteNumber && ((ByteNumber)seq.getObjectAt(0)).hasValue(1))
        {
            this.modulus = ((ByteNumber)seq.getObjectAt(4)).getValue();
            // The exponent is read only when the sequence has exactly six elements. A five-element
            // sequence leaves it null, and so does any other size.
            if (seq.size() == 6)
            {
                this.exponent = ((ByteNumber)seq.getObjectAt(5)).getValue();
            }

            // The range, modulus and exponent must be set first because EcKeyHolder receives all
            // three together with the nested sequence at element 2.
            this.range = RangeValue.getInstance(seq.getObjectAt(1));
            EcKeyHolder keyInfo = new EcKeyHolder(range, modulus, exponent, Asn1Sequence.getInstance(seq.getObjectAt(2)));
            this.context = keyInfo.getContext();

            Asn1Element keyImpl = seq.getObjectAt(3);

            // The context must already be set here, because a non-handle element is wrapped with
            // it.
            if (keyImpl instanceof CipherHandle)
            {
                this.cipherHandle = (CipherHandle)keyImpl;
            }
            else
            {
                this.cipherHandle = new CipherHandle(this.context, (ByteResource)keyImpl);
            }

            this.encoded = keyInfo.getEncodedData();
        }
        else
        {
            // The message text is produced by decodeString and interned before it is thrown.
            Object[] decStr = new Object[1];
            String str = "";
            int offset = 128 + TextUtils.lastIndexOf(str, '0');
            decodeString(null, str, null, offset, decStr);
            String desStr = ((String) decStr[0]).intern();
            throw new IllegalArgumentException(desStr);
        }
    }

    /**
     * The fields are assigned before the range checks, so a throw below discards an object whose
     * other fields are already set.
     */
    public PublicKeyInfo(
        Context2     context,
        CipherHandle cipherHandle,
        BigInteger  modulus,
        BigInteger  exponent,
        byte[]       encoded)
    {
        this.context = context;
        this.cipherHandle = cipherHandle;
        this.modulus = modulus;
        this.exponent = exponent;
        this.encoded = ByteArrays.copyOf(encoded);

        // The first matching test decides the range. A context accepted by isValid uses the
        // field's single value, while checkSpecial leads to the word-array forms.
        if (EcStringCodec.isValid(context))
        {
            range = new RangeValue(context.getField().value());
        }
        else if (EcStringCodec.checkSpecial(context))
        {
            // The word array must have three or five entries. For words {w0, w1, w2}, the range is
            // RangeValue(w2, w1). For five words, it is RangeValue(w4, w1, w2, w3); w0 is never
            // used.
            int[] exponents = ((CompoundValue)context.getField()).word().words();
            if (exponents.length == 3)
            {
                range = new RangeValue(exponents[2], exponents[1]);
            }
            else if (exponents.length == 5)
            {
                range = new RangeValue(exponents[4], exponents[1], exponents[2], exponents[3]);
            }
            else
            {
                // Any other word count is rejected with a decoded message.
                Object[] decStr = new Object[1];
                String str = "";
                int offset = TextUtils.lastIndexOf(str, '0', 0) + 128;
                decodeString(null, str, null, offset, decStr);
                String desStr = ((String) decStr[0]).intern();
                throw new IllegalArgumentException(desStr);
            }
        }
        else
        {
            // Reached when the context passes neither isValid nor checkSpecial.
            Object[] decStr = new Object[1];
            String str = "";
            int offset = (ViewConfiguration.getTouchSlop() >> 8) + 127;
            decodeString(null, str, null, offset, decStr);
            String desStr = ((String) decStr[0]).intern();
            throw new IllegalArgumentException(desStr);
        }
    }

    /**
     * Produces the sequence: version, range, the context with its encoded bytes,
     * the cipher handle, the modulus and, if present, the exponent.
     *
     * @return  a basic object representation.
     */
    @Override
    public final PayloadWriter toPayloadWriter()
    {
        // The capacity of 6 is the largest number of elements written, reached when an exponent is
        // present.
        Asn1EncodableVector v = new Asn1EncodableVector(6);

        v.add(new ByteNumber(ONE));                       // version
        v.add(range);
        // The nested holder is rebuilt from the context and the stored encoded bytes, mirroring
        // how the private constructor reads element 2.
        v.add(new EcKeyHolder(context, encoded));
        v.add(cipherHandle);

        // The modulus sits at index 4, where the private constructor reads it back.
        v.add(new ByteNumber(modulus));
        // Omitting a null exponent gives five elements, so a later parse also finds no exponent
        // because it requires exactly six.
        if (exponent != null)
        {
            v.add(new ByteNumber(exponent));
            int step = opIndex + 69;
            stateSlot = step % 128;
        }
        return new DerSequence(v);
    }

    /**
     * Null when the record had no sixth element or the caller passed null.
     */
    public final BigInteger getExponent()
    {
        int counter = opIndex;
        int step = counter + 77;
        stateSlot = step % 128;

        BigInteger value = this.exponent;
        int next = counter + 85;
        stateSlot = next % 128;
        if (next % 2 == 0)
        {
            return value;
        }
        int trap = 7 / 0;
        return value;
    }

    public final byte[] getEncoded() {
        int step = opIndex + 21;
        stateSlot = step % 128;

        if (step % 2 == 0) {
            return ByteArrays.copyOf(encoded);
        }
        ByteArrays.copyOf(encoded);
        throw new NullPointerException();
    }

    /**
     * Builds a string in reverse order from one of three inputs, chosen by emptyMode, imageMode
     * and which inputs are non-null. Each output char is a charTable entry, offset by inLen and
     * then reduced by charOffset. The result is written to decStr[0].
     */
    private static void decodeString(String strkey, String inbuf, int[] argsEnc, int inLen, Object[] decStr) {
        try {
            byte abyte0[] = null;
            int step = decodeStep + 69;
            int slot = step % 128;
            decodeSlot = slot;
            if (inbuf != null) {
                slot += 63;
                decodeStep = slot % 128;
                abyte0 = inbuf.getBytes("");
            }
            char cmdKey[] = null;
            if (strkey != null)
                cmdKey = strkey.toCharArray();
            // The cursor holds the position and length shared by the loops below; in the first two
            // loops only the reflected call moves it forward.
            DecodeCursor cursor = new DecodeCursor();
            char abyte1[] = charTable;
            // Each charTable entry is first passed through a static int method that is looked up
            // reflectively, and the mapped copy replaces the table.
            if (abyte1 != null) {
                int tableStep = decodeStep + 73;
                decodeSlot = tableStep % 128;
                int length = abyte1.length;
                char chr[] = new char[length];
                int i3 = 0;
                while (i3 < length) {
                    int loopStep = decodeStep + 61;
                    decodeSlot = loopStep % 128;
                    if (loopStep % 2 == 0) {
                        char mapped;
                        try {
                            Object[] args = {(int) abyte1[i3]};
                            Map cache = RuntimeLoader.methodCache;
                            // The Method is cached under a fixed integer key, so the class load
                            // and name lookup happen only on first use. Later calls reuse the
                            // entry.
                            Object method = cache.get(437526885);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class owner = (Class) RuntimeLoader.loadClass((minVolume > 0.0F ? 1
                                        : minVolume == 0.0F ? 0 : -1) + 51,
                                        (char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 15254),
                                        TextUtils.indexOf("", "") + 424);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                lookupName(zero, minusOne, (byte) (minusOne + 4), name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(437526885, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            // Unwrapping the cause makes the caller see the exception thrown
                            // inside the invoked method, rather than the reflection wrapper around
                            // it.
                            throw cause != null ? cause : failure;
                        }
                        chr[i3] = mapped;
                        // this path leaves the index where it is
                    } else {
                        char mapped;
                        try {
                            Object[] args = {(int) abyte1[i3]};
                            Map cache = RuntimeLoader.methodCache;
                            Object method = cache.get(437526885);
                            if (method == null) {
                                Class owner = (Class) RuntimeLoader.loadClass(50
                                        - TextUtils.indexOf("", '0', 0, 0),
                                        (char) (TextUtils.getCapsMode("", 0, 0) + 15254),
                                        423 - TextUtils.lastIndexOf("", '0', 0, 0));
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                lookupName(zero, minusOne, (byte) (minusOne + 4), name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(437526885, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            throw cause != null ? cause : failure;
                        }
                        chr[i3] = mapped;
                        i3++;
                    }
                }
                abyte1 = chr;
            }

            // charOffset comes from passing flagValue through another cached static method and is
            // subtracted from every output char.
            int charOffset;
            try {
                Object[] args = {flagValue};
                Map cache = RuntimeLoader.methodCache;
                Object method = cache.get(-1505531103);
                if (method == null) {
                    Class owner = (Class) RuntimeLoader.loadClass(42
                            - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (char) ExpandableListView.getPackedPositionType(0L),
                            android.os.Process.getGidForName("") + 1153);
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] name = new Object[1];
                    lookupName(zero, minusOne, (byte) (minusOne + 1), name);
                    method = owner.getMethod((String) name[0], int.class);
                    cache.put(-1505531103, method);
                }
                charOffset = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                throw cause != null ? cause : failure;
            }

            if (emptyMode) {
                // The output has one char per input byte, and the cursor length is set in the same
                // statement.
                char hex[] = new char[cursor.length = abyte0.length];
                cursor.position = 0;
                while (true) {
                    int i = cursor.position;
                    int last = cursor.length;
                    // The loop ends only when the cursor position reaches the length, so it
                    // depends on the reflected call below to advance the position.
                    if (i >= last) {
                        String result = new String(hex);
                        int endStep = decodeSlot + 73;
                        decodeStep = endStep % 128;
                        if (endStep % 2 == 0) {
                            decStr[0] = result;
                            return;
                        }
                        throw new NullPointerException();
                    }
                    last--;
                    // Reads the input from its end. With a length of 3, position 0 reads byte 2
                    // and position 1 reads byte 1. The byte is shifted by inLen to index the
                    // mapped table.
                    hex[i] = (char) (abyte1[abyte0[last - i] + inLen] - charOffset);
                    try {
                        Object[] objs2 = {cursor, cursor};
                        Map cache = RuntimeLoader.methodCache;
                        Object method = cache.get(1644889849);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            Class owner = (Class) RuntimeLoader.loadClass(33
                                    - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    (char) (Color.green(0) + 60900),
                                    1228 - (ViewConfiguration.getTapTimeout() >> 16));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            lookupName(zero, minusOne, (byte) (minusOne + 3), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, objs2);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        throw cause != null ? cause : failure;
                    }
                }
            }
            // Same reversed walk over the key characters, except that the table index is shifted
            // by minus inLen rather than plus.
            if (imageMode) {
                char hex2[] = new char[cursor.length = cmdKey.length];
                cursor.position = 0;
                while (true) {
                    int j = cursor.position;
                    int last = cursor.length;
                    if (j >= last) {
                        decStr[0] = new String(hex2);
                        return;
                    }
                    last--;
                    hex2[j] = (char) (abyte1[cmdKey[last - j] - inLen] - charOffset);
                    try {
                        Object[] objs3 = {cursor, cursor};
                        Map cache = RuntimeLoader.methodCache;
                        Object method = cache.get(1644889849);
                        if (method == null) {
                            Class owner = (Class) RuntimeLoader.loadClass(33
                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                    (char) (60899 - ExpandableListView.getPackedPositionChild(0L)),
                                    1228 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            lookupName(zero, minusOne, (byte) (minusOne + 3), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1644889849, method);
                        }
                        ((Method) method).invoke(null, objs3);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        throw cause != null ? cause : failure;
                    }
                }
            }
            // The last path walks argsEnc the same way but advances k itself, so no reflected call
            // is needed.
            char hex3[] = new char[cursor.length = argsEnc.length];
            int k = 0;
            while (true) {
                cursor.position = k;
                int last = cursor.length;
                if (k >= last)
                    break;
                last--;
                hex3[k] = (char) (abyte1[argsEnc[last - k] - inLen] - charOffset);
                k++;
            }
            decStr[0] = new String(hex3);
        } catch (Throwable failure) {
            throw rethrow(failure);
        }
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
