/*
 * Pairs an integer index with a CipherProvider under a leading integer tag, and converts between
 * that form and a three-element ASN.1 sequence. Every public member calls dispatch, which picks a
 * private routine from its key arguments. Each routine also rewrites the two static ints that all
 * instances share. The of factory accepts an existing instance, any other object that
 * Asn1Sequence.getInstance can read, or null. The public constructor always sets the tag to 0.
 */
package com.nordarex.tsdk.crypto;

public final class KeyedIndex extends Asn1Encodable
{
    private final ByteNumber tag;
    private final int index;
    private final CipherProvider provider;

    private static int sequence = 1;
    private static int lastState = 0;

    // Picks the member to run from an obfuscated combination of the two keys
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        int notFirst = ~first;
        int notSecond = ~second;
        // Trying all eight bit combinations of first, second and hash shows this expression equals
        // first + second, so hash never affects the choice. For example, getIndex passes
        // -1249218136 and 1249218138, which gives 2 and runs indexOf. Any sum other than 1, 2 or
        // 3, such as the 0 that of passes, falls through to fromObject.
        int selector = first * -947 + second * 949 + (~(notSecond | hash) | notFirst) * -948
                + ~(~hash | (notFirst | notSecond)) * -948 + (first | notSecond) * 948;
        if(selector == 1)
            return toSequence(args);

        if(selector == 2)
            return indexOf(args);

        if(selector == 3)
            return providerOf(args);

        return fromObject(args);
    }

    private static Object providerOf(Object[] args) {
        KeyedIndex self = (KeyedIndex) args[0];

        int next = sequence + 99;
        lastState = next % 128;
        CipherProvider provider = self.provider;
        if(next % 2 != 0)
        {
            int fault = 44 / 0;
        }
        return provider;
    }

    private static Object indexOf(Object[] args) {
        KeyedIndex self = (KeyedIndex) args[0];

        int current = lastState;
        int low = current & 0x5d;
        int next = low + (current ^ 0x5d | low);
        sequence = next % 128;
        int index = self.index;
        int step = current + 104;
        int adjusted = (step & ~0) + (step | 0xffffffff);
        sequence = adjusted % 128;
        if(adjusted % 2 != 0)
            return index;
        int fault = 38 / 0;
        return index;
    }

    private static Object toSequence(Object[] args) {
        KeyedIndex self = (KeyedIndex) args[0];
        Asn1EncodableVector vector = new Asn1EncodableVector();

        // The element order is tag, index, provider, which must match positions 0, 1 and 2 as the
        // private constructor reads them.
        vector.add(self.tag);

        vector.add(new ByteNumber(self.index));

        vector.add(self.provider);

        DerSequence result = new DerSequence(vector);

        int current = sequence;
        int next = (current ^ 0x2a) + ((current & 0x2a) << 1) - 0 - 1;
        lastState = next % 128;
        if(next % 2 != 0)
        {
            int fault = 12 / 0;
        }
        return result;
    }

    private static Object fromObject(Object[] args) {
        Object value = args[0];
        int current = sequence;
        int low = current & 0x3b;
        int high = current ^ 0x3b | low;
        int next = ((low | high) << 1) - (low ^ high);
        int state = next % 128;
        lastState = state;
        // An object that is already a KeyedIndex is returned as is and is not parsed again.
        if(value instanceof KeyedIndex)
        {
            int step = ((current | 8) << 1) - (current ^ 8) - 0 - 1;
            int stepState = step % 128;
            lastState = stepState;
            KeyedIndex result = (KeyedIndex) value;
            int mixed = stepState & 0x73;
            int after = ((stepState ^ 0x73 | mixed) << 1) - ~-((stepState | 0x73) & ~mixed) - 1;
            sequence = after % 128;
            return result;
        }

        // Any other non-null value is read as an Asn1Sequence and rebuilt by the private
        // constructor.
        if(value != null)
        {
            KeyedIndex result = new KeyedIndex(Asn1Sequence.getInstance(value));
            int previous = lastState;
            int xor = previous & ~9 | ~previous & 9;
            int carry = (previous & 9) << 1;
            int sum = ((xor | carry) << 1) - (carry ^ xor);
            sequence = sum % 128;
            if(sum % 2 == 0)
            {
                int fault = 54 / 0;
            }
            return result;
        }

        // Null input gives null rather than an exception.
        int nullLow = state & 0xd;
        int nullHigh = state ^ 0xd | nullLow;
        int nullNext = ((nullLow | nullHigh) << 1) - (nullLow ^ nullHigh);
        sequence = nullNext % 128;
        return null;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The keys sum to 1, which selects toSequence.
        return (PayloadWriter) dispatch(new Object[]{this}, 1010167940, -1010167939, System.identityHashCode(this));
    }

    public final CipherProvider getProvider() {
        // The keys sum to 3, which selects providerOf.
        return (CipherProvider) dispatch(new Object[]{this}, 2045585397, -2045585394, System.identityHashCode(this));
    }

    public final int getIndex() {
        return ((Integer) dispatch(new Object[]{this}, -1249218136, 1249218138, System.identityHashCode(this))).intValue();
    }

    public static KeyedIndex of(Object obj) {
        // The keys sum to 0, which falls through to fromObject. Only this hash argument comes from
        // the clock, and the selection ignores it.
        return (KeyedIndex) dispatch(new Object[]{obj}, 842497912, -842497912, (int) System.currentTimeMillis());
    }

    private KeyedIndex(final Asn1Sequence seq) {
        tag = ByteNumber.getInstance(seq.getObjectAt(0));
        index = ByteNumber.getInstance(seq.getObjectAt(1)).intValue();
        // Position 2 is passed to CipherProvider.dispatch as its only argument, and the result is
        // cast to CipherProvider.
        provider = (CipherProvider) CipherProvider.dispatch(new Object[]{seq.getObjectAt(2)},
                -1223793265, 1223793265, (int) System.currentTimeMillis());
    }

    public KeyedIndex(final int _index, final CipherProvider _provider) {
        // Tag 0 is the value toSequence writes first for instances built here.
        tag = new ByteNumber(0L);
        index = _index;
        provider = _provider;
    }
}
