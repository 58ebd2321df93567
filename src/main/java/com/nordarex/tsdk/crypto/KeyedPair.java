/*
 * Holds two integers and a CipherProvider under a leading integer tag, encodes them as a
 * four-element ASN.1 sequence and rebuilds them from one. The getters, the encoder and the of
 * factory all call dispatch, which chooses a branch from its key arguments. The conversion branch
 * is written inline in dispatch, while the other branches are private routines. Every branch also
 * rewrites the two static ints that all instances share.
 */
package com.nordarex.tsdk.crypto;

public final class KeyedPair extends Asn1Encodable {
    private final ByteNumber tag;
    private final int first;
    private final int second;
    private final CipherProvider provider;

    private static int sequence = 0;
    private static int counter = 1;

    // Picks the member to run from an obfuscated combination of the two keys
    public static Object dispatch(Object[] args, int firstKey, int secondKey, int hash) {
        int notHash = ~hash;
        // Checking all eight bit combinations of firstKey, secondKey and hash shows this sum
        // equals firstKey + secondKey, so hash never changes the choice. For example, getSecond
        // passes -731360673 and 731360677, giving 4 and secondOf. A sum of 1 encodes, 2 reads
        // first, 3 converts, 4 reads second, and any other value, such as getProvider's 0, reads
        // the provider.
        int selector = firstKey * 217 + secondKey * -215 + ~(firstKey | hash) * 216
                + (~secondKey | firstKey | notHash) * -216 + (~(firstKey | notHash) | secondKey) * 216;
        Object result;
        if(selector != 1) {
            if (selector != 2) {
                if (selector != 3) {
                    result = selector != 4 ? providerOf(args) : secondOf(args);
                } else {
                    Object value = args[0];
                    int next = counter + 4 - 1;
                    int state = next % 128;
                    sequence = state;
                    // An object that is already a KeyedPair is returned unchanged, and only other
                    // objects are parsed.
                    if (!(value instanceof KeyedPair)) {
                        if (value != null) {
                            // Non-null input goes through Asn1Sequence.getInstance and then the
                            // private constructor, which reads positions 0 to 3.
                            KeyedPair pair = new KeyedPair(Asn1Sequence.getInstance(value));
                            int current = sequence;
                            int xor = current ^ 0x37;
                            int carry = (current & 0x37) << 1;
                            int sum = (xor & carry) + (carry | xor);
                            counter = sum % 128;
                            result = pair;
                        } else {
                            // With null input no sequence is built and the result is null.
                            int sum = (state ^ 0x63) - ~-(-((state & 0x63) << 1)) - 1;
                            counter = sum % 128;
                            result = null;
                        }
                    } else {
                        int sum = ((state | 0x6d) << 1) - (state ^ 0x6d);
                        int sumState = sum % 128;
                        counter = sumState;
                        result = (KeyedPair) value;
                        int low = sumState & 0x3f;
                        int high = -(-(sumState ^ 0x3f | low));
                        int total = (low ^ high) + ((low & high) << 1);
                        sequence = total % 128;
                    }
                }
            } else {
                result = firstOf(args);
            }
        }
        else {
            result = toSequence(args);
        }

        return result;
    }

    private static Object secondOf(Object[] args) {
        KeyedPair self = (KeyedPair) args[0];
        int current = counter;
        int next = (current ^ 0x69) - ~((current & 0x69) << 1) - 1;
        sequence = next % 128;
        int second = self.second;
        if(next % 2 == 0)
            return second;
        throw null;
    }

    private static Object firstOf(Object[] args) {
        KeyedPair self = (KeyedPair) args[0];
        int current = sequence;
        int xor = current ^ 0x57;
        int doubled = (current & 0x57 | xor) << 1;
        int negated = -xor;
        int next = ((doubled | negated) << 1) - (doubled ^ negated);
        counter = next % 128;
        int first = self.first;
        if(next % 2 != 0)
            return first;
        throw null;
    }

    private static Object toSequence(Object[] args) {
        KeyedPair self = (KeyedPair) args[0];
        Asn1EncodableVector vector = new Asn1EncodableVector();

        // The order tag, first, second, provider matches the indices the private constructor
        // reads, so a change to one side needs the same change to the other.
        vector.add(self.tag);

        vector.add(new ByteNumber(self.first));

        vector.add(new ByteNumber(self.second));

        vector.add(self.provider);

        DerSequence result = new DerSequence(vector);

        int current = sequence;
        int xor = current & ~0x49 | ~current & 0x49;
        int carry = (current & 0x49) << 1;
        int next = (xor & carry) + (carry | xor);
        counter = next % 128;
        if (next % 2 == 0) {
            int fault = 21 / 0;
        }

        return result;
    }

    private static Object providerOf(Object[] args) {
        KeyedPair self = (KeyedPair) args[0];
        int current = sequence;
        int low = current & 0x37;
        int next = ((current ^ 0x37 | low) << 1) - ~-((current | 0x37) & ~low) - 1;
        counter = next % 128;
        CipherProvider provider = self.provider;
        if(next % 2 != 0)
            return provider;
        throw null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The keys sum to 1, which selects toSequence.
        return (PayloadWriter) dispatch(new Object[]{this}, 711585388, -711585387, System.identityHashCode(this));
    }

    public final CipherProvider getProvider() {
        // The keys sum to 0, which reaches the default providerOf branch.
        return (CipherProvider) dispatch(new Object[]{this}, -498033699, 498033699, System.identityHashCode(this));
    }

    public final int getSecond() {
        return ((Integer) dispatch(new Object[]{this}, -731360673, 731360677, System.identityHashCode(this))).intValue();
    }

    public final int getFirst() {
        // The keys sum to 2, which selects firstOf, and the boxed Integer result is unboxed here.
        return ((Integer) dispatch(new Object[]{this}, 894814218, -894814216, System.identityHashCode(this))).intValue();
    }

    public static KeyedPair of(Object obj) {
        // The keys sum to 3, the only value that runs the inline conversion branch in dispatch.
        return (KeyedPair) dispatch(new Object[]{obj}, -897901407, 897901410, (int) System.currentTimeMillis());
    }

    private KeyedPair(final Asn1Sequence seq) {
        tag = ByteNumber.getInstance(seq.getObjectAt(0));
        first = ByteNumber.getInstance(seq.getObjectAt(1)).intValue();
        second = ByteNumber.getInstance(seq.getObjectAt(2)).intValue();
        // The element at position 3 is passed to CipherProvider.dispatch as its sole argument, and
        // the result is cast to CipherProvider.
        provider = (CipherProvider) CipherProvider.dispatch(new Object[]{seq.getObjectAt(3)}, -1223793265, 1223793265,
                (int) System.currentTimeMillis());
    }

    public KeyedPair(final int _first, final int _second, final CipherProvider _provider) {
        // New pairs always carry tag 0, the same leading value that ByteBlock4 and KeyedIndex
        // write.
        tag = new ByteNumber(0L);
        first = _first;
        second = _second;
        provider = _provider;
    }
}
