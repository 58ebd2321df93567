/*
 * Holds a versioned record of an integer tag, four byte arrays, an optional trailing byte array
 * and an optional extra integer, and converts it to and from an ASN.1 sequence. The private
 * constructor, reached through of, reads an outer sequence of version, inner body and optional
 * tagged element, rejecting bad versions or sizes with messages that decodeString builds at the
 * throw site. toPayloadWriter writes the same layout back, so parse and encode must change
 * together. Byte arrays pass through ByteArrays.copyOf when stored and when returned. The static
 * counters are rewritten by the accessors and routers on every call and are shared by all
 * instances.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class TlvRecord extends Asn1Encodable {
    /**
     * Byte steps read by decodeKey; initStatics sets it to an empty array, so only zero-count keys
     * can be built without indexing past its end.
     */
    private static byte[] table;
    private static int unusedKey;
    // Rolling counters that drive the string decoder's opaque branches.
    private static int decodeIndex;
    private static int decodeNext;
    // Rolling counters that drive the accessors' opaque branches.
    private static int stateIndex;
    private static int stateNext;
    /**
     * Mixed with a fixed constant before unmasking in decodeString, and passed unmixed as the
     * third argument to the per-character decode method.
     */
    private static long key;

    /**
     * Taken from element 0 of the inner body sequence.
     */
    private final int tag;
    /**
     * fieldA to fieldD come from body elements 1 to 4, in declaration order.
     */
    private final byte[] fieldA;
    private final byte[] fieldB;
    private final byte[] fieldC;
    private final byte[] fieldD;
    /**
     * Taken from the third outer element when present, otherwise null.
     */
    private final byte[] fieldE;
    /**
     * -1 means absent; toPayloadWriter writes the extra element only when this is zero or more.
     */
    private final int extraTag;
    /**
     * The parsed version, 0 or 1; the six-argument constructor fixes it at 0 and the
     * seven-argument one at 1.
     */
    private final int tagKind;

    static {
        // Must run first so table is set before any string decoding can read it.
        TlvRecord.initStatics();
        TlvRecord.decodeIndex = 0;
        TlvRecord.decodeNext = 1;
        TlvRecord.stateIndex = 0;
        TlvRecord.stateNext = 1;
        TlvRecord.key = 1873278707951782574L;
    }

    /**
     * Returns the argument itself when it is already a TlvRecord, parses any other non-null object
     * as a sequence, and maps null to null.
     */
    public static TlvRecord of(Object input) {
        int stateNext = TlvRecord.stateNext;
        final int counter = stateNext + 115;
        TlvRecord.stateIndex = counter % 128;
        if (input instanceof TlvRecord) {
            stateNext += 85;
            TlvRecord.stateIndex = stateNext % 128;
            final TlvRecord result = (TlvRecord) input;
            if (stateNext % 2 != 0) {
                int trap = 77 / 0;
            }
            return result;
        }
        if (input != null) {
            return new TlvRecord(Asn1Sequence.of(input));
        }
        return null;
    }

    /**
     * Expects an outer sequence of version, body and optional tagged fieldE; each failed check
     * throws IllegalArgumentException with a message that decodeString writes into holder[0].
     */
    private TlvRecord(Asn1Sequence seq) {
        super();
        final ByteNumber version = ByteNumber.of(seq.element(0));
        // Only versions 0 and 1 are accepted; any other value is rejected before any field is
        // read.
        if (!version.hasValue(0) && !version.hasValue(1)) {
            int startIdx = 1 - (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] holder = new Object[1];
            TlvRecord.decodeString("", startIdx, holder);
            final String message = ((String) holder[0]).intern();
            throw new IllegalArgumentException(message);
        }
        this.tagKind = version.intValue();
        // Two elements mean no fieldE, three mean fieldE follows; any other count is rejected.
        if (seq.size() != 2 && seq.size() != 3) {
            int startIdx = -ImageFormat.getBitsPerPixel(0);
            Object[] holder = new Object[1];
            TlvRecord.decodeString("", startIdx, holder);
            final String message = ((String) holder[0]).intern();
            throw new IllegalArgumentException(message);
        }
        final Asn1Sequence body = Asn1Sequence.of(seq.element(1));
        this.tag = ByteNumber.of(body.element(0)).intValue();
        final ByteResource resourceA = ByteResource.of(body.element(1));
        // Each body element is wrapped as a ByteResource, its bytes are pulled out through
        // ByteResource.route, and the result goes through copyOf before storing.
        this.fieldA = ByteArrays.copyOf((byte[]) ByteResource.route(new Object[]{resourceA}, -1479481065, 1479481065, System.identityHashCode(resourceA)));
        final ByteResource resourceB = ByteResource.of(body.element(2));
        this.fieldB = ByteArrays.copyOf((byte[]) ByteResource.route(new Object[]{resourceB}, -1479481065, 1479481065, System.identityHashCode(resourceB)));
        final ByteResource resourceC = ByteResource.of(body.element(3));
        this.fieldC = ByteArrays.copyOf((byte[]) ByteResource.route(new Object[]{resourceC}, -1479481065, 1479481065, System.identityHashCode(resourceC)));
        final ByteResource resourceD = ByteResource.of(body.element(4));
        this.fieldD = ByteArrays.copyOf((byte[]) ByteResource.route(new Object[]{resourceD}, -1479481065, 1479481065, System.identityHashCode(resourceD)));
        int extra;
        // A six-element body carries the extra integer as a tagged sixth element, a five-element
        // body carries none, and any other size is rejected.
        if (body.size() == 6) {
            final Source3 tagged = Source3.asSource(body.element(5));
            // Only tag 0 is accepted here, which matches the 0 that toPayloadWriter writes for
            // this element.
            if (tagged.getTag() != 0) {
                int startIdx = Drawable.resolveOpacity(0, 0) + 1;
                Object[] holder = new Object[1];
                TlvRecord.decodeString("", startIdx, holder);
                final String message = ((String) holder[0]).intern();
                throw new IllegalArgumentException(message);
            }

            extra = ByteNumber.of(tagged, false).intValue();
        }
        else {
            if (body.size() != 5) {
                int startIdx = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1;
                Object[] holder = new Object[1];
                TlvRecord.decodeString("", startIdx, holder);
                final String message = ((String) holder[0]).intern();
                throw new IllegalArgumentException(message);
            }

            // Marks the extra integer as absent, so a re-encoded record writes version 0 and a
            // five-element body.
            extra = -1;
        }
        this.extraTag = extra;
        if (seq.size() == 3) {
            // The third outer element is read as a tagged object with the flag set to true,
            // mirroring the true flag toPayloadWriter uses for fieldE.
            final ByteResource resourceE = ByteResource.of(Source3.asSource(seq.element(2)), true);
            this.fieldE = ByteArrays.copyOf((byte[]) ByteResource.route(new Object[]{resourceE}, -1479481065, 1479481065, System.identityHashCode(resourceE)));
        }
        else {
            this.fieldE = null;
        }
    }

    /**
     * Builds a version-0 record; extraTag is fixed at -1, so the encoded body has five elements.
     */
    public TlvRecord(int tag, byte[] fieldA, byte[] fieldB, byte[] fieldC, byte[] fieldD, byte[] fieldE) {
        super();
        this.tagKind = 0;
        this.tag = tag;
        this.fieldA = ByteArrays.copyOf(fieldA);
        this.fieldB = ByteArrays.copyOf(fieldB);
        this.fieldC = ByteArrays.copyOf(fieldC);
        this.fieldD = ByteArrays.copyOf(fieldD);
        this.fieldE = ByteArrays.copyOf(fieldE);
        this.extraTag = -1;
    }

    /**
     * Builds a version-1 record; an extraTag below zero still encodes as version 0 without the
     * extra element, because toPayloadWriter checks extraTag rather than tagKind.
     */
    public TlvRecord(int tag, byte[] fieldA, byte[] fieldB, byte[] fieldC, byte[] fieldD, byte[] fieldE, int extraTag) {
        super();
        this.tagKind = 1;
        this.tag = tag;
        this.fieldA = ByteArrays.copyOf(fieldA);
        this.fieldB = ByteArrays.copyOf(fieldB);
        this.fieldC = ByteArrays.copyOf(fieldC);
        this.fieldD = ByteArrays.copyOf(fieldD);
        this.fieldE = ByteArrays.copyOf(fieldE);
        this.extraTag = extraTag;
    }

    /**
     * The counter updates have no effect on the returned value.
     */
    public final int getTag() {
        final int counter = TlvRecord.stateIndex + 1;
        final int index = TlvRecord.stateNext = counter % 128;
        final int tag = this.tag;
        TlvRecord.stateIndex = (index + 93) % 128;
        return tag;
    }

    public final byte[] getFieldA() {
        // Delegates to route, which calls routeA or routeB depending on arithmetic over the two
        // selectors and this object's identity hash.
        return (byte[]) route(new Object[]{this}, -1347080124, 1347080124, System.identityHashCode(this));
    }

    public final byte[] getFieldB() {
        final int counter = TlvRecord.stateNext + 7;
        TlvRecord.stateIndex = counter % 128;
        byte[] fieldB;
        if (counter % 2 == 0) {
            fieldB = ByteArrays.copyOf(this.fieldB);
        }
        else {
            fieldB = ByteArrays.copyOf(this.fieldB);
            int trap = 71 / 0;
        }

        TlvRecord.stateIndex = ((TlvRecord.stateNext + 121) % 128);
        return fieldB;
    }

    public final byte[] getFieldC() {
        // Goes through the same route dispatch as getFieldA, with a second selector that differs
        // by one.
        return (byte[]) route(new Object[]{this}, -1845655572, 1845655573, System.identityHashCode(this));
    }

    public final byte[] getFieldD() {
        final int counter = TlvRecord.stateIndex + 25;
        TlvRecord.stateNext = counter % 128;
        byte[] fieldD;
        if (counter % 2 == 0) {
            fieldD = ByteArrays.copyOf(this.fieldD);
            int trap = 31 / 0;
        }
        else {
            fieldD = ByteArrays.copyOf(this.fieldD);
        }

        final int next = TlvRecord.stateNext + 15;
        TlvRecord.stateIndex = next % 128;
        if (next % 2 == 0) {
            return fieldD;
        }
        throw null;
    }

    public final byte[] getFieldE() {
        final int counter = TlvRecord.stateNext + 33;
        TlvRecord.stateIndex = counter % 128;
        final byte[] result = ByteArrays.copyOf(this.fieldE);
        final int next = TlvRecord.stateNext + 51;
        TlvRecord.stateIndex = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw null;
    }

    public final int getTagKind() {
        final int counter = TlvRecord.stateNext + 63;
        int index = counter % 128;
        TlvRecord.stateIndex = index;
        if (counter % 2 == 0) {
            final int tagKind = this.tagKind;
            index += 121;
            TlvRecord.stateNext = index % 128;
            return tagKind;
        }
        throw null;
    }

    public final int getExtraTag() {
        final int counter = TlvRecord.stateIndex + 61;
        final int index = TlvRecord.stateNext = counter % 128;
        final int extraTag = this.extraTag;
        final int next = index + 61;
        TlvRecord.stateIndex = next % 128;
        if (next % 2 == 0) {
            return extraTag;
        }
        throw null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        final Asn1EncodableVector outer = new Asn1EncodableVector();
        // The version comes from whether extraTag is present, not from tagKind, so the output is
        // always consistent with the body length.
        if (this.extraTag >= 0) {
            outer.add(new ByteNumber(1L));
        }
        else {
            outer.add(new ByteNumber(0L));
            final int counter = TlvRecord.stateIndex + 99;
            TlvRecord.stateNext = counter % 128;
        }

        final Asn1EncodableVector inner = new Asn1EncodableVector();
        inner.add(new ByteNumber(this.tag));
        inner.add(new ReflectiveCodec(this.fieldA));
        inner.add(new ReflectiveCodec(this.fieldB));
        inner.add(new ReflectiveCodec(this.fieldC));
        inner.add(new ReflectiveCodec(this.fieldD));
        if (this.extraTag >= 0) {
            // Written with the false flag and tag 0; the parser rejects any other tag on this
            // element.
            inner.add(new DispatchNode(false, 0, new ByteNumber(this.extraTag)));
            final int counter = TlvRecord.stateIndex + 109;
            TlvRecord.stateNext = counter % 128;
        }

        outer.add(new DerSequence(inner));
        // fieldE is always written, with the true flag, matching how the parser reads the third
        // outer element.
        outer.add(new DispatchNode(true, 0, new ReflectiveCodec(this.fieldE)));
        return new DerSequence(outer);
    }

    // Builds a string from the static byte table; used to name the reflective decoder method.
    private static void decodeKey(short count, byte base, byte start, Object[] result) {
        // Output length is count * 4 + 1; with count, base and start all 0, length is 1 and the
        // loop stores one byte and returns before reading source.
        int length = count * 4 + 1;
        byte[] source = TlvRecord.table;
        int index = 4 - start * 2;
        int value = base * 2 + 113;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        // A null table would shift the starting value by the index instead of reading steps from
        // it.
        if (source == null) {
            value += index;
            index++;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            // Each later byte adds the next table step to the running value, so the string is
            // built from cumulative differences.
            byte step = source[index];
            position++;
            value += step;
            index++;
        }
    }

    static void initStatics() {
        // Sets the step table and the unusedKey value; the static initializer calls this before
        // setting the counters.
        TlvRecord.table = new byte[]{};
        TlvRecord.unusedKey = 0x2c;
    }

    // Decodes an obfuscated string into objArray[0].
    private static void decodeString(String str, int startIdx, Object[] objArray) {
        // Any failure, including exceptions thrown by the reflective calls, leaves through rethrow
        // unchanged, so callers see the original exception type.
        try {
            Object source;
            if (str != null) {
                final int counter = TlvRecord.decodeIndex + 35;
                TlvRecord.decodeNext = counter % 128;
                if (counter % 2 == 0) {
                    str.toCharArray();
                    throw null;
                }
                source = str.toCharArray();
            }
            else {
                source = str;
            }
            char[] chars = (char[]) source;
            DecodeState state = new DecodeState();
            // The input is unmasked first; positions 0 to 3 then act as a repeating key for the
            // characters after them.
            chars = DecodeState.unmask(TlvRecord.key ^ 0x25344a1df206043bL, chars, startIdx);
            // Decoding starts after the four-character prefix; for index 5 the masked value is
            // chars[5] XOR chars[1], and offset is 1.
            state.index = 4;
            Throwable failure = null;
            // The loop body never advances state.index itself; it ends only because the second
            // reflective call updates the shared DecodeState.
            while (state.index < chars.length) {
                final int counter = TlvRecord.decodeNext + 15;
                TlvRecord.decodeIndex = counter % 128;
                final int index = state.index;
                final int offset = state.length = index - 4;
                final long masked = chars[index] ^ chars[index % 4];
                final long position = offset;
                final long currentKey = TlvRecord.key;
                Map methodCache;
                char value;
                try {
                    Object[] args = new Object[3];
                    args[2] = currentKey;
                    args[1] = position;
                    args[0] = masked;
                    methodCache = ReflectionCache.methodCache;
                    // The lookup runs once per process: the Method is resolved by class id and a
                    // name from decodeKey, then kept in the shared cache under a fixed key.
                    Object method = methodCache.get(-45983516);
                    if (method == null) {
                        int classId = 34 - ImageFormat.getBitsPerPixel(0);
                        float minVolume = AudioTrack.getMinVolume();
                        Class decoderClass = (Class) ReflectionCache.resolveClass(classId,
                                (char) (54922 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                                KeyEvent.normalizeMetaState(0) + 2693);
                        byte seed = (byte) 0;
                        Object[] nameHolder = new Object[1];
                        TlvRecord.decodeKey(seed, seed, seed, nameHolder);
                        String methodName = (String) nameHolder[0];
                        Class[] parameterTypes = new Class[]{long.class, long.class, long.class};
                        method = decoderClass.getMethod(methodName, parameterTypes);
                        methodCache.put(-45983516, method);
                    }
                    // Invoked as a static method with (masked, offset, key); the returned char
                    // replaces the masked character in place.
                    value = (Character) ((Method) method).invoke(null, args);
                }
                catch (Throwable error) {
                    failure = error;
                    break;
                }
                chars[index] = value;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // Receives the same DecodeState twice and is cached the same way as the first
                    // method.
                    Object method = methodCache.get(2129558084);
                    if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass(51 - TextUtils.getTrimmedLength(""),
                                (char) (ViewConfiguration.getTapTimeout() >> 16), TextUtils.indexOf("", '0') + 93))
                                .getMethod("", Object.class, Object.class);
                        methodCache.put(2129558084, method);
                    }
                    ((Method) method).invoke(null, args);
                }
                catch (Throwable error) {
                    failure = error;
                    break;
                }
            }

            if (failure == null) {
                // Drops the four prefix characters, so the message holds chars.length - 4
                // characters.
                objArray[0] = new String(chars, 4, chars.length - 4);
                return;
            }
            // Reflective invoke wraps errors, so the wrapped cause is thrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Selects one of the byte-array accessors from the supplied selector values.
    public static Object route(Object[] objArray, int method_id, int num, int j) {
        Object result;
        final int inverted = ~j;
        if (method_id * 221 + num * -219 + (~(~method_id | ~num) | ~(inverted | method_id | num)) * 220
                + (~(inverted | num) | method_id) * -440 + (method_id | num | j) * 220 != 1) {
            result = TlvRecord.routeB(objArray);
        }
        else {
            result = TlvRecord.routeA(objArray);
        }

        return result;
    }

    /**
     * Returns a copy of fieldC from the record in objArray[0] and updates the shared counters.
     */
    private static Object routeA(Object[] objArray) {
        final TlvRecord record = ((TlvRecord) objArray[0]);
        final int counter = TlvRecord.stateIndex + 77;
        TlvRecord.stateNext = counter % 128;
        final byte[] fieldC = record.fieldC;
        if (counter % 2 != 0) {
            return ByteArrays.copyOf(fieldC);
        }
        ByteArrays.copyOf(fieldC);
        throw null;
    }

    /**
     * Returns a copy of fieldA from the record in objArray[0] and updates the shared counters.
     */
    private static Object routeB(Object[] objArray) {
        final TlvRecord record = ((TlvRecord) objArray[0]);
        final int counter = TlvRecord.stateIndex + 113;
        TlvRecord.stateNext = counter % 128;
        final byte[] result = ByteArrays.copyOf(record.fieldA);
        final int next = TlvRecord.stateNext + 29;
        TlvRecord.stateIndex = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw null;
    }
}
