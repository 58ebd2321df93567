/*
 * Holds two byte arrays and encodes them as an ASN.1 sequence of an integer 0, then the left
 * array, then the right array. toPayloadWriter calls the static dispatch, which ignores its key
 * and hash arguments and always builds that sequence.
 */
package com.nordarex.tsdk.crypto;

public final class ByteBlock4 extends Asn1Encodable {
    private final byte[] left;
    private final byte[] right;

    private static int sequence = 1;
    private static int lastState = 0;

    public static Object dispatch(Object[] args, int firstKey, int secondKey, int hash) {
        ByteBlock4 self = (ByteBlock4) args[0];

        Asn1EncodableVector vector = new Asn1EncodableVector();
        // A fixed zero integer leads the sequence, ahead of both arrays.
        vector.add(new ByteNumber(0L));

        vector.add(new ReflectiveCodec(self.left));

        vector.add(new ReflectiveCodec(self.right));

        DerSequence result = new DerSequence(vector);

        int current = lastState;
        int low = current & 0x73;
        int next = low + (current ^ 0x73 | low);
        sequence = next % 128;

        return result;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        return (PayloadWriter) dispatch(new Object[]{this}, -80773348, 80773348, System.identityHashCode(this));
    }

    /**
     *
     * @param _left Bytearray in left position
     * @param _right Bytearray in right position
     */
    public ByteBlock4(final byte[] _left, final byte[] _right) {
        // Each array passes through ByteArrays.copyOf before it is stored.
        left = ByteArrays.copyOf(_left);
        right = ByteArrays.copyOf(_right);
    }
}
