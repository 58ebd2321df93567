/*
 * Turns a public key into an encoded payload. toPayloadWriter first asks KeyTransform for a result
 * length from the key. It then passes that length with the key's encoding to get the result bytes,
 * which it wraps in a ReflectiveCodec. The static block constructs a KeyTransform once, when the
 * class loads.
 */
package com.nordarex.tsdk.crypto;

public final class StreamOpener extends Asn1Encodable {
    private AsnPublicKey key;

    static {
        new KeyTransform();
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        return (PayloadWriter) openStream(new Object[]{this}, -1986891639, 1986891639, System.identityHashCode(this));
    }

    public StreamOpener(AsnPublicKey key) { this.key = key; }
    // params[0] is the StreamOpener whose key is transformed into the stream payload
    public static Object openStream(Object[] params, int code, int check, int seed) {
        StreamOpener opener = (StreamOpener) params[0];
        int resLength = getResultLength(opener.key);
        byte[] res = getResultBytes(opener.key, resLength);
        return new ReflectiveCodec(res);
    }

    private static byte[] getResultBytes(AsnPublicKey key, int resLength) {
        // The length goes both inside the params array and as the last int argument.
        byte[] resource = (byte[]) KeyTransform.apply(new Object[]{key.getEncoded(), resLength}, 828454683, -828454682, resLength);
        return resource;
    }

    private static int getResultLength(AsnPublicKey key) {
        // The last argument is the current time in milliseconds, truncated to an int.
        Integer resLength = (Integer) KeyTransform.apply(new Object[]{key}, -1034138687, 1034138689, (int) System.currentTimeMillis());
        return resLength.intValue();
    }
}
