/*
 * Holds one byte-array payload and converts it to and from a one-element DER sequence. Each public
 * method calls dispatch, which uses its key arguments to pick a private worker. Selector 0 parses
 * a source object or passes it through, 1 encodes the payload, and 2 returns a copy of it. The
 * static counters indexA and indexB are shared by all instances, and the workers step them on the
 * way.
 */
package com.nordarex.tsdk.crypto;

public final class KeyBlob2 extends Asn1Encodable {
    /**
     * Shared counters that each worker reads, advances by a fixed amount and reduces modulo 128;
     * the parity of the step picks a branch.
     */
    private static int indexA;
    private static int indexB = 1;
    private byte[] payload;

    // Picks the operation from the three key arguments
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        int notKey3 = ~key3;
        int notKey1 = ~key1;
        int notKey2 = ~key2;
        int notKey1OrNotKey2 = notKey1 | notKey2;
        int notKey3OrNotKey2 = notKey3 | notKey2;
        // Worked bit by bit, the expression equals key1 + key2 for every bit combination, so key3
        // never changes the choice; of() passes 381207814 and -381207814, giving 0.
        int selector = key1 * 193 + key2 * 193 + (~(notKey1 | key2) | notKey3) * -192
                + (~notKey3OrNotKey2 | ~notKey1OrNotKey2) * -384
                + (~(key1 | key2 | key3) | (~(notKey3OrNotKey2 | key1) | ~(notKey1OrNotKey2 | key3))) * 192;
        // Selector 1 encodes and 2 copies the payload; every other value goes to castOrWrap,
        // including the 0 that of() produces.
        return selector != 1 ? selector != 2 ? castOrWrap(args) : copyPayload(args) : wrapPayload(args);
    }

    /**
     * Returns the blob's payload passed through ByteArrays.copy rather than the stored field.
     */
    private static Object copyPayload(Object[] args) {
        KeyBlob2 blob = (KeyBlob2) args[0];
        int step = indexA + 11;
        KeyBlob2.indexB = step % 128;
        int even = step % 2 == 0 ? 1 : 0;
        byte[] payload = blob.payload;
        byte[] copy;
        if (even != 1) {
            copy = ByteArrays.copy(payload);
        } else {
            copy = ByteArrays.copy(payload);
            try {
                int unused = 88 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int counter = KeyBlob2.indexB;
        int step1 = (counter ^ 0x56) + ((counter & 0x56) << 1) - 0 - 1;
        indexA = step1 % 128;
        int parity = step1 % 2;
        return copy;
    }

    private static Object wrapPayload(Object[] args) {
        KeyBlob2 blob = (KeyBlob2) args[0];
        // The payload becomes the only element of the sequence, which is the element the private
        // constructor reads back at index 0.
        Asn1EncodableVector vector = new Asn1EncodableVector();
        vector.add(new ReflectiveCodec(blob.payload));
        DerSequence sequence = new DerSequence(vector);
        int counter = KeyBlob2.indexB;
        int doubled = (counter | 0x4d) << 1;
        int negated = -(~counter & 0x4d | counter & ~0x4d);
        int step = (doubled ^ negated) + ((negated & doubled) << 1);
        indexA = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return sequence;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the argument unchanged when it is already a KeyBlob2 and null when it is null;
     * otherwise reads it as an ASN.1 sequence and builds a new blob.
     */
    private static Object castOrWrap(Object[] args) {
        int zero = 0;
        Object source = args[0];
        int counter = KeyBlob2.indexB;
        int step = counter + 19;
        int next = step % 128;
        indexA = next;
        cast: {
            if ((step % 2 != 0 ? 1 : 0) != 0) {
                boolean matches = source instanceof KeyBlob2;
                int marker;
                try {
                    int unused = 65 / 0;
                    marker = matches ? 19 : 7;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker != 7) {
                    break cast;
                }
            } else if ((source instanceof KeyBlob2 ? 1 : zero) == 1) {
                break cast;
            }
            if (source != null) {
                // Anything that is neither null nor a KeyBlob2 goes to Asn1Sequence.getInstance,
                // so that call decides what else is accepted.
                KeyBlob2 blob = new KeyBlob2(Asn1Sequence.getInstance(source));
                int counter1 = KeyBlob2.indexB;
                int step1 = (counter1 & ~0x5b | ~counter1 & 0x5b) - ~((counter1 & 0x5b) << 1) - 1;
                indexA = step1 % 128;
                int parity = step1 % 2;
                return blob;
            }
            int low = next & 0x65;
            int high = next | 0x65;
            int step1 = (low & high) + (low | high);
            KeyBlob2.indexB = step1 % 128;
            int parity = step1 % 2;
            return null;
        }
        int both = counter & 0x69;
        int doubled = (counter ^ 0x69 | both) << 1;
        int negated = -(~both & (counter | 0x69));
        int step1 = ((doubled | negated) << 1) - (doubled ^ negated);
        indexA = step1 % 128;
        int parity = step1 % 2;
        // Reached only by breaking out of the cast block, which both paths do only when the source
        // is a KeyBlob2.
        KeyBlob2 blob = (KeyBlob2) source;
        int both1 = counter & 0x73;
        int step2 = both1 + (counter ^ 0x73 | both1);
        indexA = step2 % 128;
        int parity1 = step2 % 2;
        return blob;
    }

    public static KeyBlob2 of(Object source) {
        // The first two keys sum to 0, so this always reaches castOrWrap; the time value only
        // fills the third key, which the selector ignores.
        return (KeyBlob2) dispatch(new Object[]{source}, 381207814, -381207814, (int) System.currentTimeMillis());
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The keys sum to 1, which selects wrapPayload.
        return (PayloadWriter) dispatch(new Object[]{this}, 1368260073, -1368260072, System.identityHashCode(this));
    }

    public final byte[] getPayload() {
        // The keys sum to 2, which selects copyPayload.
        return (byte[]) dispatch(new Object[]{this}, -159652317, 159652319, System.identityHashCode(this));
    }

    /**
     * Takes element 0, unwraps it to bytes through ByteResource.dispatch and keeps the result of
     * ByteArrays.copy.
     */
    private KeyBlob2(Asn1Sequence sequence) {
        ByteResource resource = ByteResource.wrap(sequence.getObjectAt(0));
        payload = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{resource},
                -1479481065, 1479481065, System.identityHashCode(resource)));
    }

    /**
     * Stores the caller's array itself, so later changes by the caller show up in getPayload and
     * in the encoding.
     */
    public KeyBlob2(byte[] payload) {
        this.payload = payload;
    }
}
