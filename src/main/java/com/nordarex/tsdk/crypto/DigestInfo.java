/*
 * Holds a pair of ASN.1 values, a CipherProvider and an octet string, and converts between that
 * pair and a two-element DER sequence. Instances come from the public constructors or from wrap,
 * which passes an existing instance through or rebuilds one from a sequence's two elements. The
 * accessors, toPayloadWriter and wrap advance the static counters sequenceA and sequenceB, which
 * all instances share with no locking. The error text for a wrongly sized sequence comes from
 * decryptString, which transforms the static charTable through static methods found by reflection
 * and cached in MethodCache.methods under integer keys.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

public final class DigestInfo extends Asn1Encodable {
    /**
     * Only the low three bits are read, as the seed handed to decodeString when resolving the
     * method cached under 927710185; with the value 161 set in initKeyTable that seed is 161 & 7 =
     * 1.
     */
    private static int keySeed;
    /**
     * Source characters for decryptString; the static initializer sets it to an empty array, and
     * decryptString never writes it back.
     */
    private static char[] charTable;
    /**
     * Counter kept as a remainder of 128 and updated by decryptString on most of its branches; the
     * subtraction step reads it to update stepSeed.
     */
    private static int lastIndex;
    private static int stepSeed;
    private static int sequenceA;
    private static int sequenceB;
    /**
     * Byte table read by decodeString, indexed from shift + 5 upward.
     */
    private static byte[] encodedBytes;
    /**
     * First element of the encoded sequence, written before byteDecoder both here and in
     * toPayloadWriter.
     */
    private CipherProvider cipherProvider;
    /**
     * Second element of the encoded sequence, holding the wrapped content bytes.
     */
    private Asn1OctetString byteDecoder;

    /**
     * Runs first in the static initializer, so encodedBytes and keySeed hold values before any
     * decode can read them.
     */
    static void initKeyTable() {
        encodedBytes = new byte[]{};
        keySeed = 161;
    }

    /**
     * Decodes an obfuscated string from the character table into out[0].
     */
    private static void decryptString(boolean reverse, int[] keyParts, String str, Object[] out) {
        try {
            // mask holds the ISO-8859-1 bytes of str when str is non-null; for a null str the cast
            // yields null and the whole mask stage is skipped.
            byte[] mask = (byte[]) ((str != null ? 72 : 3) != 3 ? str.getBytes("ISO-8859-1") : str);
            IndexHolder position = new IndexHolder();
            // keyParts layout: [0] start offset into the table, [1] output length, [2] amount
            // subtracted from each char, [3] rotation count, which is also the multiplier in the
            // subtraction stage; fewer than four entries ends in an index exception thrown through
            // rethrow.
            int offset = keyParts[0];
            int length = keyParts[1];
            int subtrahend = keyParts[2];
            int rotation = keyParts[3];
            char[] table = charTable;
            Throwable failure;
            // Any exception from a reflective lookup or call sets failure and leaves this block,
            // skipping every later stage and the write to out.
            decode: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] decoded = new char[tableLength];
                    int step = stepSeed + 123;
                    lastIndex = step % 128;
                    int parity = step % 2;
                    // Runs once per table entry; each char is mapped through a one-int static
                    // method into a fresh array, so the shared charTable keeps its contents.
                    for (int index = 0; (index < tableLength ? 31 : 91) != 91; index++) {
                        char entry = table[index];
                        char mapped;
                        try {
                            Object[] args = {(int) entry};
                            Map methods = MethodCache.methods;
                            // Each method is looked up once, then stored in the shared
                            // MethodCache.methods map under this key, so later calls skip
                            // loadClass and getMethod.
                            Object method = methods.get(436394827);
                            if (method == null) {
                                int classId = TextUtils.indexOf("", "") + 51;
                                char classKey = (char) (15253 - (byte) KeyEvent.getModifierMetaStateMask());
                                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class owner = (Class) MethodCache.loadClass(classId, classKey,
                                        (timeout < 0L ? -1 : timeout == 0L ? 0 : 1) + 423);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeString(zero, zeroCopy, (byte) (zeroCopy - 1), name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(436394827, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decoded[index] = mapped;
                    }
                    table = decoded;
                }
                // Takes length chars from offset; an offset plus length past the table's end
                // throws before any further stage.
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                // With a mask, each position is rewritten in turn by a two-int method that also
                // receives the previous output char, so every output depends on the one before it.
                if (mask != null) {
                    int step = stepSeed + 87;
                    lastIndex = step % 128;
                    char[] mixed;
                    // position starts at 0 when step is even and at 1 when odd; in the odd case
                    // mixed[0] keeps its default '\0'.
                    if ((step % 2 != 0 ? 1 : 0) != 1) {
                        mixed = new char[length];
                        position.index = 0;
                    } else {
                        mixed = new char[length];
                        position.index = 1;
                    }
                    char previous = '\0';
                    while (true) {
                        int index = position.index;
                        if ((index < length ? 78 : 25) == 25) {
                            chars = mixed;
                            break;
                        }
                        // A mask byte other than 1 selects the method cached under 2014389375; a
                        // byte of 1 selects the one under 927710185.
                        if ((mask[index] == 1 ? 0 : 1) != 0) {
                            char source = chars[index];
                            char mapped;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) source;
                                Map methods = MethodCache.methods;
                                Object method = methods.get(2014389375);
                                if (method == null) {
                                    Class owner = (Class) MethodCache.loadClass(View.MeasureSpec.makeMeasureSpec(0,
                                            0) + 69, (char) (KeyEvent.getDeadChar(0, 0) + 32226),
                                            android.os.Process.getGidForName("") + 935);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeString((byte) 19, zero, (byte) (zero - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    methods.put(2014389375, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixed[index] = mapped;
                        } else {
                            int branchStep = stepSeed + 117;
                            lastIndex = branchStep % 128;
                            if (branchStep % 2 != 0) {
                                char source = chars[index];
                                char mapped;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = (int) previous;
                                    args[0] = (int) source;
                                    Map methods = MethodCache.methods;
                                    Object method = methods.get(927710185);
                                    if (method == null) {
                                        Class owner = (Class) MethodCache.loadClass(34
                                                - View.MeasureSpec.getMode(0), (char) TextUtils.indexOf("", "", 0),
                                                1194 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                        // seedBefore is the seed minus one, so decodeString
                                        // receives three consecutive descending values as magic,
                                        // len and shift.
                                        byte seed = (byte) (keySeed & 7);
                                        byte seedBefore = (byte) (seed - 1);
                                        Object[] name = new Object[1];
                                        decodeString(seed, seedBefore, (byte) (seedBefore - 1), name);
                                        String methodName = (String) name[0];
                                        Class[] parameterTypes = new Class[2];
                                        parameterTypes[1] = parameterTypes[0] = int.class;
                                        method = owner.getMethod(methodName, parameterTypes);
                                        methods.put(927710185, method);
                                    }
                                    mapped = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                mixed[index] = mapped;
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            char source = chars[index];
                            char mapped;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) source;
                                Map methods = MethodCache.methods;
                                Object method = methods.get(927710185);
                                if (method == null) {
                                    Class owner = (Class) MethodCache.loadClass(34
                                            - View.MeasureSpec.getSize(0),
                                            (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1194);
                                    byte seed = (byte) (keySeed & 7);
                                    byte seedBefore = (byte) (seed - 1);
                                    Object[] name = new Object[1];
                                    decodeString(seed, seedBefore, (byte) (seedBefore - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    methods.put(927710185, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            mixed[index] = mapped;
                        }
                        // previous must be read before the call below, because that call is the
                        // only step in this loop that changes position.index, and so the only way
                        // the loop can reach its exit.
                        previous = mixed[position.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = position;
                            args[0] = position;
                            Map methods = MethodCache.methods;
                            Object method = methods.get(625315228);
                            if (method == null) {
                                int classId = ExpandableListView.getPackedPositionGroup(0L) + 51;
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                method = ((Class) MethodCache.loadClass(classId,
                                        (char) (degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1), 41 - Color.argb(0, 0, 0, 0)))
                                        .getMethod("", Object.class, Object.class);
                                methods.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }
                // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
                // "cdeab"; a rotation larger than length makes split negative and the copy throws.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Reverses the chars, so flipped[i] = chars[length - 1 - i]; for example "cdeab"
                // becomes "baedc".
                if (reverse) {
                    int step = stepSeed + 121;
                    lastIndex = step % 128;
                    char[] flipped;
                    if (step % 2 != 0) {
                        flipped = new char[length];
                    } else {
                        flipped = new char[length];
                    }
                    position.index = 0;
                    while (true) {
                        int index = position.index;
                        if ((index < length ? 1 : 0) == 0) {
                            break;
                        }
                        flipped[index] = chars[length - index - 1];
                        index++;
                        position.index = index;
                        int counterStep = stepSeed + 15;
                        lastIndex = counterStep % 128;
                        int parity = counterStep % 2;
                    }
                    chars = flipped;
                }
                // When keyParts[2] is positive, each char has that amount subtracted; the parity
                // of lastIndex + 31 decides whether a char is first multiplied by keyParts[3] and
                // the index shifted left one bit.
                if ((subtrahend > 0 ? 71 : 81) == 71) {
                    int index = 0;
                    subtract: while (true) {
                        position.index = index;
                        while (true) {
                            index = position.index;
                            if (index >= length) {
                                break subtract;
                            }
                            int step = lastIndex + 31;
                            stepSeed = step % 128;
                            if ((step % 2 == 0 ? 1 : 0) == 0) {
                                break;
                            }
                            chars[index] *= keyParts[3];
                            position.index = index << 1;
                        }
                        chars[index] -= keyParts[2];
                        index++;
                    }
                }
                // The caller reads the result from out[0]; out needs at least one slot.
                out[0] = new String(chars);
                return;
            }
            // Method.invoke wraps an exception from the target in InvocationTargetException, so
            // the cause is thrown when present to surface the exception the target itself raised.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave this method, which declares none.
            throw rethrow(thrown);
        }
    }

    static {
        // initKeyTable must run before the counters and charTable are set, because its fields are
        // independent and the decoders read all of them later.
        initKeyTable();
        lastIndex = 0;
        stepSeed = 1;
        sequenceA = 0;
        sequenceB = 1;
        charTable = new char[]{};
    }

    /**
     * Raw content bytes are wrapped as the octet-string element; the provider is stored as given.
     */
    public DigestInfo(CipherProvider cipherProvider, byte[] content) {
        this.byteDecoder = new ObfuscatedStringDecoder(content);
        this.cipherProvider = cipherProvider;
    }

    /**
     * Builds the octet-string element from an existing ASN.1 element, which may fail with
     * IOException during construction.
     */
    public DigestInfo(CipherProvider cipherProvider, Asn1Element source) throws IOException {
        this.byteDecoder = new ObfuscatedStringDecoder(source);
        this.cipherProvider = cipherProvider;
    }

    public final CipherProvider getCipherProvider() {
        // Delegates to resolve with this as args[0]; resolve never reads the three int arguments.
        return (CipherProvider) resolve(new Object[]{this}, 208383713, -208383713, System.identityHashCode(this));
    }

    /**
     * Returns the cipherProvider of args[0], which must be a DigestInfo or a ClassCastException
     * follows; the rest of the body only advances sequenceB.
     */
    public static Object resolve(Object[] args, int x, int y, int z) {
        DigestInfo instance = (DigestInfo) args[0];
        int counter = DigestInfo.sequenceA;
        int step = counter + 55;
        sequenceB = step % 128;
        int parity = step % 2;
        CipherProvider provider = instance.cipherProvider;
        int nextStep = counter + 95;
        sequenceB = nextStep % 128;
        int nextParity = nextStep % 2;
        return provider;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Capacity 2, and the add order (provider, then octet string) matches the order the
        // private constructor reads back.
        Asn1EncodableVector args = new Asn1EncodableVector(2);
        args.add(this.cipherProvider);
        args.add(this.byteDecoder);
        DerSequence sequence = new DerSequence(args);
        int step = sequenceB + 85;
        sequenceA = step % 128;
        int parity = step % 2;
        return sequence;
    }

    public final Asn1OctetString getByteDecoder() {
        int step = sequenceB + 119;
        int counter = sequenceA = step % 128;
        int parity = step % 2;
        // Read into a local before the counter update so the returned value does not depend on
        // that update.
        Asn1OctetString decoder = this.byteDecoder;
        int nextStep = counter + 65;
        sequenceB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return decoder;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final PayloadWriter getContentObject() throws IOException {
        int step = sequenceB + 87;
        sequenceA = step % 128;
        int parity = step % 2;
        // Parses the octet string's raw bytes as a payload; an IOException from parsing reaches
        // the caller, and sequenceB has not yet advanced at that point.
        PayloadWriter content = PayloadWriter.fromBytes(byteDecoder.getBytes());
        int nextStep = sequenceA + 101;
        sequenceB = nextStep % 128;
        int nextParity = nextStep % 2;
        return content;
    }

    /**
     * Null maps to null, an existing DigestInfo is returned as the same object, and any other
     * value is parsed by Asn1Sequence.getInstance and rebuilt through the private constructor.
     */
    public static DigestInfo wrap(Object parcel) {
        boolean useWrapper = (parcel instanceof DigestInfo ? false : true);
        if (useWrapper) {
            if (!(parcel == null)) {
                DigestInfo info = new DigestInfo(Asn1Sequence.getInstance(parcel));
                int step = sequenceB + 23;
                sequenceA = step % 128;
                int parity = step % 2;
                return info;
            }
            return null;
        } else {
            int step = sequenceB + 109;
            sequenceA = step % 128;
            int odd = step % 2 != 0 ? 1 : 0;
            DigestInfo info = (DigestInfo) parcel;
            if (odd != 1) {
                return info;
            }
            try {
                int quotient = 98 / 0;
                return info;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Accepts only a two-element sequence: the first element becomes the provider through
     * CipherProvider.dispatch, the second the octet string through Asn1OctetString.getInstance.
     */
    private DigestInfo(Asn1Sequence wrapper) {
        int version = wrapper.size();

        if (version == 2) {
            Enumeration<?> elements = wrapper.getObjects();
            this.cipherProvider = (CipherProvider) CipherProvider.dispatch(
                    new Object[]{elements.nextElement()}, -1223793265, 1223793265, (int) System.currentTimeMillis());
            this.byteDecoder = Asn1OctetString.getInstance(elements.nextElement());
        } else {
            // For any other size an IllegalArgumentException is thrown whose message is a decoded
            // prefix followed by the actual size, so a three-element sequence gives a message
            // ending in "3".
            StringBuilder sb = new StringBuilder();
            int[] keyes = new int[]{};
            Object[] extra = new Object[1];
            decryptString(true, keyes, "", extra);
            String prefix = (String) extra[0];
            throw new IllegalArgumentException(sb.append(prefix.intern()).append(wrapper.size()).toString());
        }
    }

    /**
     * Builds a reflective member name from the encoded byte table into out[0].
     */
    private static void decodeString(byte magic, byte len, short shift, Object[] out) {
        // Produces 1 - 2 * len bytes, so len 0 gives one byte and len -2 gives five; the first
        // byte is magic * 3 + 65 and each later byte subtracts the next table entry, starting at
        // index shift + 5.
        byte[] data = encodedBytes;
        int targetLen = 1 - len * 2;
        int sum = magic * 3 + 65;
        int startStep = shift + 4;
        byte[] result = new byte[targetLen];
        int idx;
        if (data == null) {
            sum += -startStep;
            idx = 0;
        } else {
            idx = 0;
        }
        while (true) {
            result[idx] = (byte) sum;
            idx++;
            startStep++;
            if (idx == targetLen) {
                // The hibyte constructor with 0 maps each byte to the char of its unsigned value,
                // 0 to 255, with no charset involved.
                out[0] = new String(result, 0);
                return;
            }
            sum += -data[startStep];
        }
    }

    /**
     * The unchecked cast lets the caller's T be inferred as an unchecked type, so checked
     * throwables pass through undeclared; the method never returns normally, and callers write
     * "throw rethrow(...)" only to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
