/*
 * Wraps a three-element ASN.1 sequence made of a ParsedPattern, a CipherProvider and an octet
 * string, and re-encodes it as a DER sequence in the same order. Instances come from wrap, which
 * on its main path returns an existing instance unchanged, maps null to null and otherwise parses
 * the object as a sequence. A sequence of any other size makes the constructor throw
 * IllegalArgumentException with a message built at run time by decodeString. The accessors mostly
 * forward to the parsed component or return stored fields, and getName and getAltName go through
 * the static dispatch method. Most methods also step the shared static counters stateA and stateB
 * modulo 128 and pick their return branch by parity, while decodeString steps counterA and
 * counterB and reads the static key and table fields.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

public final class StringDecoder8 extends Asn1Encodable
{
    /**
     * Element 0 of the source sequence; getChain, getCount, getElements, fetchName and buildName
     * all read from it.
     */
    private ParsedPattern parsed;
    /**
     * Element 1, converted through CipherProvider.dispatch in the constructor and returned by
     * getProvider.
     */
    private CipherProvider provider;
    /**
     * Element 2 as an octet string, returned by getDecoder.
     */
    private Asn1OctetString decoder;
    private static int keyCount = 0;
    /**
     * Set by initKeys; unpack reads its successive entries as the step between characters when the
     * requested string is longer than one byte.
     */
    private static byte[] keyBytes;
    /**
     * Shared by all instances and stepped by the accessors; every write is a non-negative sum
     * taken modulo 128, so stateA and stateB stay within 0 to 127.
     */
    private static int stateA;
    /**
     * counterA and counterB are stepped only inside decodeString, where their parity picks between
     * branches.
     */
    private static int counterB;
    /**
     * keyA offsets table indexes in decodeString, keyB goes to the length helper and adjusts table
     * lengths, and keyC is passed to the builder helper.
     */
    private static int keyA;
    private static int counterA;
    private static int keyB;
    private static int stateB;
    /**
     * Memo flag for hashCode; together with hashCache it holds the first computed hash of this
     * instance.
     */
    private boolean hashed;
    /**
     * Byte source that decodeString reads, starting at state.index, to produce characters after
     * the first.
     */
    private static byte[] dataBytes;
    private int hashCache;
    private static int keyC;
    /**
     * 16-bit source that decodeString uses instead when its byte table is null.
     */
    private static short[] shortTable;

    static {
        // Runs before the counters and keys are assigned, so keyBytes has a value before unpack
        // can be reached.
        initKeys();
        StringDecoder8.counterA = 0;
        StringDecoder8.counterB = 1;
        StringDecoder8.stateA = 0;
        StringDecoder8.stateB = 1;
        StringDecoder8.keyA = -299446641;
        StringDecoder8.keyB = 71961116;
        StringDecoder8.keyC = 1537183376;
        StringDecoder8.dataBytes = new byte[0];
    }

    /**
     * Reads the three elements by position; the order 0 parsed, 1 provider, 2 decoder is the same
     * order toPayloadWriter writes them back.
     */
    private StringDecoder8(final Asn1Sequence obj) {
        this.hashed = false;
        if (obj.size() == 3) {
            this.parsed = ParsedPattern.getInstance(obj.getObjectAt(0));
            // The element is passed through CipherProvider.dispatch and cast; the last argument is
            // the current time in milliseconds truncated to int.
            this.provider = (CipherProvider) CipherProvider.dispatch(new Object[] { obj.getObjectAt(1) }, -1223793265,
                    1223793265, (int) System.currentTimeMillis());
            this.decoder = Asn1OctetString.getInstance((Object) obj.getObjectAt(2));
            return;
        }
        // For any other size the error text is assembled from device UI and timing values mixed
        // with constants, so every argument passed to decodeString is computed at run time.
        final byte mask = (byte)(ViewConfiguration.getTapTimeout() >> 16);
        final float scrollFriction = ViewConfiguration.getScrollFriction();
        // The nested ternary yields the sign of the float, -1, 0 or 1, before the constant is
        // applied; the same sign idiom recurs in decodeString.
        final int encodedLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 63;
        final int builderArg = -1607828598 - Color.red(0);
        final float complexToFloat = TypedValue.complexToFloat(0);
        final int offset = 361970442 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // delta is the sign of elapsedRealtime minus one, so a positive uptime gives 0 and a zero
        // uptime gives -1.
        final short delta = (short)((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
        final Object[] array = new Object[1];
        decodeString(mask, encodedLength, builderArg, offset, delta, array);
        // decodeString returns its result through array[0]; the string is interned before becoming
        // the exception message.
        final String s2 = ((String) array[0]).intern();
        throw new IllegalArgumentException(s2);
    }

    @Override
    public final int hashCode() {
        // From the initial stateA 0 and stateB 1, a first call sets stateB to 41, then to 75
        // inside the branch, and stateA to (75 + 73) % 128 = 20, which is even, so the cached hash
        // is returned.
        int seed = StringDecoder8.stateA;
        final int counter = seed + 41;
        StringDecoder8.stateB = counter % 128;
        final int parity = counter % 2;
        final boolean hashed = this.hashed;
        final int zero = 0;
        // Only the first call per instance computes super.hashCode(); later calls reuse hashCache,
        // so the value stays stable even if the fields would hash differently.
        if ((!hashed ? 0 : 1) == 0) {
            seed += 75;
            StringDecoder8.stateB = seed % 128;
            final int parity2 = seed % 2;
            this.hashCache = super.hashCode();
            this.hashed = true;
        }
        final int hashCache = this.hashCache;
        final int next = StringDecoder8.stateB + 73;
        StringDecoder8.stateA = next % 128;
        // The cached value is returned when next is even.
        if ((next % 2 == 0 ? 1 : zero) == 1) {
            return hashCache;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // Capacity 3 matches the three fields added below.
        final Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector(3);
        asn1EncodableVector.add(this.parsed);
        asn1EncodableVector.add(this.provider);
        asn1EncodableVector.add(this.decoder);
        // A DER sequence keeps insertion order, which is the index order the constructor reads.
        final DerSequence derSequence = new DerSequence(asn1EncodableVector);
        // This counter step only advances shared state and does not affect the returned sequence.
        final int counter = StringDecoder8.stateA + 63;
        StringDecoder8.stateB = counter % 128;
        final int parity = counter % 2;
        return derSequence;
    }

    public final X500Name getName() {
        // The two keys sum to 1, so dispatch sends this call to buildName (see dispatch).
        return (X500Name)dispatch(new Object[] { this }, -556526396, 556526397, System.identityHashCode(this));
    }

    /**
     * Gives keyBytes a non-null value and sets keyCount to 8; it is called from the static
     * initializer before the other statics are set.
     */
    static void initKeys() {
        StringDecoder8.keyBytes = new byte[0];
        StringDecoder8.keyCount = 8;
    }

    public final X500Name getAltName() {
        // These keys sum to 0, so dispatch sends this call to fetchName, which returns
        // parsed.getItemA().
        return (X500Name)dispatch(new Object[] { this }, 1844358932, -1844358932, System.identityHashCode(this));
    }

    public final Chain getChain() {
        // Forwards to parsed.getChain(); the counter updates around it do not choose a branch
        // here.
        final int counter = StringDecoder8.stateA + 11;
        StringDecoder8.stateB = counter % 128;
        final int parity = counter % 2;
        final Chain chain = this.parsed.getChain();
        final int next = StringDecoder8.stateB + 103;
        StringDecoder8.stateA = next % 128;
        final int parity2 = next % 2;
        return chain;
    }

    public final int getCount() {
        // If stateA is even, stateA + 9 is odd and the plain branch runs, and stateA + 115 is odd
        // too, so parsed.size() is returned; this method writes only stateB, so both checks see
        // the same stateA.
        final int counter = StringDecoder8.stateA + 9;
        StringDecoder8.stateB = counter % 128;
        final int branch = counter % 2 == 0 ? 23 : 22;
        final int zero = 0;
        int count;
        if (branch != 23) {
            count = this.parsed.size();
        }
        else {
            count = this.parsed.size();
            try {
                final int unused = 50 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        final int next = StringDecoder8.stateA + 115;
        StringDecoder8.stateB = next % 128;
        if ((next % 2 != 0 ? 1 : zero) != 0) {
            return count;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    public final Asn1OctetString getDecoder() {
        // The stored decoder is returned when stateA + 29 is odd, that is when stateA is even;
        // with the initial stateA 0 the sum is 29.
        final int counter = StringDecoder8.stateA + 29;
        StringDecoder8.stateB = counter % 128;
        if ((counter % 2 == 0 ? 86 : 2) == 2) {
            return this.decoder;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    public final CipherProvider getProvider() {
        // counter % 128 becomes stateB and, plus 75, the new stateA; for stateA 0 the counter is
        // 57, which is odd, so the provider is returned with stateB 57 and stateA (57 + 75) % 128
        // = 4.
        final int counter = StringDecoder8.stateA + 57;
        int next = counter % 128;
        StringDecoder8.stateB = next;
        if ((counter % 2 == 0 ? 96 : 74) != 96) {
            final CipherProvider provider = this.provider;
            next += 75;
            StringDecoder8.stateA = next % 128;
            final int parity = next % 2;
            return provider;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    public final Enumeration getElements() {
        // parsed.getEntries() is returned when stateA + 45 is odd.
        final int counter = StringDecoder8.stateA + 45;
        StringDecoder8.stateB = counter % 128;
        if ((counter % 2 == 0 ? 0 : 1) != 0) {
            return this.parsed.getEntries();
        }
        this.parsed.getEntries();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    public final ParsedPattern getParsed() {
        // Unlike most accessors this one starts from stateB: stateA becomes (stateB + 77) % 128
        // and stateB becomes (stateA + 37) % 128. From stateB 1 that gives stateA 78 and after
        // 115, which is odd, so parsed is returned.
        final int counter = StringDecoder8.stateB + 77;
        final int next = StringDecoder8.stateA = counter % 128;
        final int parity = counter % 2;
        final ParsedPattern parsed = this.parsed;
        final int after = next + 37;
        StringDecoder8.stateB = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return parsed;
        }
        try {
            final int unused = 39 / 0;
            return parsed;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    public static StringDecoder8 wrap(final Object o) {
        // The main path runs when stateA + 51 is odd. It returns an existing instance unchanged,
        // turns null into null, and parses anything else with Asn1Sequence.getInstance before
        // passing it to the constructor, which throws unless the sequence has three elements.
        final int counter = StringDecoder8.stateA + 51;
        StringDecoder8.stateB = counter % 128;
        final int parity = counter % 2;
        final int zero = 0;
        if ((parity == 0 ? 1 : 0) != 1) {
            if (o instanceof StringDecoder8) {
                return (StringDecoder8)o;
            }
            if (o != null) {
                final StringDecoder8 stringDecoder8 = new StringDecoder8(Asn1Sequence.getInstance(o));
                // stateA is not written between the two checks, so if stateA + 51 was odd then
                // stateA + 107 is odd too, and the new instance is returned.
                final int next = StringDecoder8.stateA + 107;
                StringDecoder8.stateB = next % 128;
                if ((next % 2 != 0 ? 1 : zero) != 0) {
                    return stringDecoder8;
                }
                try {
                    throw null;
                }
                catch (Throwable e) {
                    throw e;
                }
            }
            return null;
        }
        final boolean isInstance = o instanceof StringDecoder8;
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    // Builds a short string from keyBytes, starting at the given seeds
    private static void unpack(final byte offsetSeed, final byte lengthSeed, final byte valueSeed, final Object[] out) {
        // Each seed is scaled by -3 around a constant: the length is 1 - 3 * lengthSeed, the first
        // byte 105 - 3 * valueSeed and the keyBytes read position 4 - 3 * offsetSeed. With
        // lengthSeed 0 the array holds one byte and the loop returns after storing it, never
        // indexing keyBytes.
        final int length = 1 - lengthSeed * 3;
        int value = 105 - valueSeed * 3;
        final byte[] keyBytes = StringDecoder8.keyBytes;
        int position = 4 - offsetSeed * 3;
        final byte[] chars = new byte[length];
        int last = length - 1;
        int index;
        // With keyBytes null the starting value is recomputed as position minus last, and position
        // moves one step ahead.
        if (keyBytes == null) {
            int previous;
            last = previous = last;
            index = 0;
            int next = position;
            next++;
            value = position + -previous;
            position = next;
        }
        else {
            index = 0;
        }
        while (true) {
            // Each byte is stored before the end check, so the last slot is filled before
            // returning; each later byte is the previous value minus the next keyBytes entry.
            chars[index] = (byte) value;
            if (index == last) {
                // This constructor combines each byte with a zero high byte, giving one char per
                // byte in the range 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            index++;
            final byte step = keyBytes[position];
            position++;
            value += -step;
        }
    }

    // Decodes a string from dataBytes or shortTable; helper methods are looked up reflectively and cached
    private static void decodeString(final byte mask, final int encodedLength, final int builderArg, final int offset, final short delta, final Object[] out) {
        try {
            // state carries index, position, previous and current between the builder helper and
            // the loop below; the helper receives it as its first argument.
            final DecodeState state = new DecodeState();
            final StringBuilder sb = new StringBuilder();
            final int lengthKey = StringDecoder8.keyB;
            Throwable failure;
            // Any reflective call that throws stores the throwable in failure and breaks out of
            // this labelled block to the unwrapping code after it; normal completion returns from
            // inside the block.
            failed: {
                int length;
                try {
                    final Object[] args = new Object[2];
                    args[1] = lengthKey;
                    args[0] = encodedLength;
                    final Map methodCache = ReflectionCache.methodCache;
                    // Method handles are cached in ReflectionCache.methodCache under fixed integer
                    // keys, so the class load and name lookup run only when the key has no entry
                    // yet.
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        final Class type = (Class) ReflectionCache.loadClass((byte) KeyEvent.getModifierMetaStateMask()
                                + 68, (char) (38944 - View.resolveSize(0, 0)),
                                (ViewConfiguration.getTouchSlop() >> 8) + 829);
                        final byte first = (byte) 0;
                        final byte second = (byte) first;
                        final Object[] name = new Object[1];
                        unpack(first, second, (byte) (second + 1), name);
                        final String methodName = (String) name[0];
                        final Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        methodCache.put(1450409688, method);
                    }
                    // The two-int helper maps encodedLength and keyB to the character count; a
                    // result of -1 can switch to the table path.
                    length = (Integer) ((Method) method).invoke(null, args);
                }
                catch (Throwable thrown) {
                    failure = thrown;
                    break failed;
                }
                int usesTable;
                // A length of -1 enables the table path only when counterB + 109 is even.
                // Otherwise usesTable stays 0 and, since -1 is not positive, the method returns an
                // empty string.
                if (length == -1) {
                    final int counter = StringDecoder8.counterB + 109;
                    StringDecoder8.counterA = counter % 128;
                    if ((counter % 2 != 0 ? 36 : 49) == 49) {
                        usesTable = 1;
                    }
                    else {
                        usesTable = 0;
                    }
                }
                else {
                    usesTable = 0;
                }
                if (usesTable != 0) {
                    int counter = StringDecoder8.counterB;
                    final int next = counter + 59;
                    StringDecoder8.counterA = next % 128;
                    final int parity = next % 2;
                    // When dataBytes is non-null, each byte goes through a reflected one-int
                    // helper into a fresh array; both parity branches allocate the same length.
                    byte[] table = StringDecoder8.dataBytes;
                    if ((table != null ? 74 : 51) != 51) {
                        counter += 103;
                        StringDecoder8.counterA = counter % 128;
                        byte[] decoded;
                        int tableLength;
                        if ((counter % 2 != 0 ? 0 : 1) != 0) {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                        }
                        else {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                        }
                        for (int i = 0; i < tableLength; i++) {
                            final byte raw = table[i];
                            byte value;
                            try {
                                final Object[] args = {(int) raw};
                                final Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    final int classId = TextUtils.lastIndexOf("", '0', 0, 0) + 28;
                                    final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    final Class type = (Class) ReflectionCache.loadClass(classId,
                                            (char) (52539
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                            2164 - TextUtils.indexOf("", '0', 0));
                                    final byte first = (byte) 0;
                                    final byte second = (byte) first;
                                    final Object[] name = new Object[1];
                                    unpack(first, second, (byte) second, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                value = (Byte) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable thrown) {
                                failure = thrown;
                                break failed;
                            }
                            decoded[i] = value;
                        }
                        table = decoded;
                    }
                    // The reads below index dataBytes directly; the table variable here only
                    // decides which source supplies the length.
                    if (table != null) {
                        final byte[] source = StringDecoder8.dataBytes;
                        final int indexKey = StringDecoder8.keyA;
                        int index;
                        try {
                            final Object[] args = new Object[2];
                            args[1] = indexKey;
                            args[0] = offset;
                            final Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                final Class type = (Class) ReflectionCache.loadClass(67
                                        - KeyEvent.keyCodeFromString(""),
                                        (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 38944),
                                        829 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                final byte first = (byte) 0;
                                final byte second = (byte) first;
                                final Object[] name = new Object[1];
                                unpack(first, second, (byte) (second + 1), name);
                                final String methodName = (String) name[0];
                                final Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                methodCache.put(1450409688, method);
                            }
                            // The same two-int helper maps offset and keyA to the index whose
                            // entry, adjusted by keyB, becomes the length.
                            index = (Integer) ((Method) method).invoke(null, args);
                        }
                        catch (Throwable thrown) {
                            failure = thrown;
                            break failed;
                        }
                        // Casting the XOR result to int and then byte keeps only the low bits of
                        // the long constant, so each adjustment acts on 8 bits here and 16 bits in
                        // the short branch.
                        length = (byte) ((byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder8.keyB ^ 0xf0a445a3044a0a79L));
                    }
                    else {
                        length = (short) ((short) (int) (shortTable[offset
                                + (int) (StringDecoder8.keyA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (StringDecoder8.keyB ^ 0xf0a445a3044a0a79L));
                    }
                }
                // A non-positive length skips building, so the method returns an empty string.
                if ((length > 0 ? 53 : 21) == 53) {
                    // The starting index is offset + length - 2 plus the keyA term, plus 1 on the
                    // table path; the odd-counter and short-table branches below then step it down
                    // by one per character.
                    state.index = offset + length - 2
                            + (int) (StringDecoder8.keyA ^ 0xf0a445a3044a0a79L) + (usesTable != 0 ? 1 : 0);
                    final int builderKey = StringDecoder8.keyC;
                    Object result;
                    try {
                        final Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = builderKey;
                        args[1] = builderArg;
                        args[0] = state;
                        final Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            final float scrollFriction = ViewConfiguration.getScrollFriction();
                            final int classId = 42 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                            final char key = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
                            final float minVolume = AudioTrack.getMinVolume();
                            final Class type = (Class) ReflectionCache.loadClass(classId, key,
                                    182 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                            final Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            methodCache.put(1865008631, method);
                        }
                        // The builder helper receives state, builderArg, keyC and sb, and
                        // state.current is appended to the builder it returns; that produces the
                        // first character.
                        result = ((Method) method).invoke(null, args);
                    }
                    catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    ((StringBuilder) result).append(state.current);
                    // previous chains the characters: each later one is derived from previous and
                    // a masked, delta-adjusted table value.
                    state.previous = state.current;
                    byte[] table = StringDecoder8.dataBytes;
                    // A transformed copy of dataBytes is built here; afterwards only whether it
                    // exists matters, through hasTable.
                    if ((table != null ? 0 : 1) != 1) {
                        final int tableLength = table.length;
                        final byte[] decoded = new byte[tableLength];
                        for (int i = 0; (i < tableLength ? 0 : 1) == 0; i++) {
                            decoded[i] = (byte) (int) (table[i] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    int position;
                    int hasTable;
                    if (table != null) {
                        position = 1;
                        hasTable = 1;
                    }
                    else {
                        position = 1;
                        hasTable = 0;
                    }
                    // position counts the characters already produced. The first came from the
                    // builder helper, so the loop adds length - 1 more; for length 3 it runs at
                    // positions 1 and 2.
                    while (true) {
                        state.position = position;
                        if (state.position >= length) {
                            break;
                        }
                        if ((hasTable != 0 ? 1 : 0) != 0) {
                            // counterA + 35 picks the formula for each pass. The odd case adds
                            // ((value + delta) ^ mask) to previous and decrements index, while the
                            // even case shifts previous right by the masked value and halves
                            // index.
                            final int counter = StringDecoder8.counterA + 35;
                            StringDecoder8.counterB = counter % 128;
                            char c;
                            if (counter % 2 == 0) {
                                final byte[] source = StringDecoder8.dataBytes;
                                final int index = state.index;
                                state.index = index >>> 1;
                                final byte value = (byte) (int) (source[index] | 0xf0a445a3044a0a79L);
                                c = (char) (state.previous >> ((byte) (value << delta) ^ mask));
                            }
                            else {
                                final byte value = (byte) (int) (StringDecoder8.dataBytes[state.index--]
                                        ^ 0xf0a445a3044a0a79L);
                                c = (char) (state.previous + ((byte) (value + delta) ^ mask));
                            }
                            state.current = c;
                        }
                        else {
                            // Without a byte table, shortTable supplies 16-bit values read
                            // downward from index, using the same additive formula.
                            final short value = (short) (int) (shortTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + delta) ^ mask));
                        }
                        sb.append(state.current);
                        state.previous = state.current;
                        position = state.position + 1;
                    }
                }
                out[0] = sb.toString();
                return;
            }
            // Method.invoke wraps exceptions thrown by the helper, so the cause is rethrown when
            // present and callers see the helper's own exception.
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable undeclared) {
            // rethrow lets checked throwables leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    private static Object fetchName(final Object[] array) {
        final int zero = 0;
        // Reached through dispatch with the instance in array[0]. When stateA + 45 is odd, stateB
        // becomes that odd counter modulo 128, so stateB + 11 is even and parsed.getItemA() is
        // returned.
        final StringDecoder8 stringDecoder8 = (StringDecoder8)array[0];
        final int counter = StringDecoder8.stateA + 45;
        StringDecoder8.stateB = counter % 128;
        final int branch = counter % 2 == 0 ? 80 : 68;
        final ParsedPattern parsed = stringDecoder8.parsed;
        if (branch == 68) {
            final X500Name name = parsed.getItemA();
            final int next = StringDecoder8.stateB + 11;
            StringDecoder8.stateA = next % 128;
            if ((next % 2 == 0 ? 1 : zero) == 1) {
                return name;
            }
            try {
                throw null;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        parsed.getItemA();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    private static Object buildName(final Object[] array) {
        // When stateB + 125 is even, parsed goes through ParsedPattern.dispatch with its identity
        // hash as the last argument, and the resulting name is returned.
        final StringDecoder8 stringDecoder8 = (StringDecoder8)array[0];
        final int counter = StringDecoder8.stateB + 125;
        StringDecoder8.stateA = counter % 128;
        final int branch = counter % 2 != 0 ? 0 : 1;
        final ParsedPattern parsed = stringDecoder8.parsed;
        X500Name name;
        if (branch != 1) {
            name = (X500Name) ParsedPattern.dispatch(new Object[] { parsed }, -1077241102, 1077241102,
                    System.identityHashCode(parsed));
            try {
                final int unused = 80 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        else {
            name = (X500Name) ParsedPattern.dispatch(new Object[] { parsed }, -1077241102, 1077241102,
                    System.identityHashCode(parsed));
        }
        return name;
    }

    // Picks buildName or fetchName from a bitwise expression over the three keys
    public static Object dispatch(final Object[] array, final int first, final int second, final int third) {
        // Checked bit pattern by bit pattern over (first, second, third), the expression -209a -
        // 209b + 210(a AND b) + 210((b AND c) OR (a AND NOT c)) + 210((NOT a AND b AND NOT c) OR
        // (a AND NOT b AND c)) equals a + b, so third has no effect. A sum other than 1 goes to
        // fetchName: getName passes a sum of 1 and reaches buildName, while getAltName passes 0
        // and reaches fetchName.
        final int notFirst = ~first;
        final int notSecond = ~second;
        final int notThird = ~third;
        return first * -209 + second * -209 + ~(notFirst | notSecond) * 210
                + (~(notSecond | notThird) | ~(notFirst | third)) * 210
                + (~(first | notSecond | third) | ~(second | (notFirst | notThird))) * 210 != 1
                ? fetchName(array) : buildName(array);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave without a throws clause in
     * the caller. The RuntimeException return type lets call sites write throw rethrow(x) so the
     * statement ends that path.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
