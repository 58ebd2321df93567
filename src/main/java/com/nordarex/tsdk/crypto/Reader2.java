package com.nordarex.tsdk.crypto;

/** Builds the BER (indefinite-length) sequences read from a stream. */
final class Reader2 {
    private static final ProxyDispatcher EMPTY = new ProxyDispatcher();

    private Reader2() {
    }

    /**
     * The dispatch entry the SDK calls with the elements in args[0] (its one caller, Source3, casts
     * the result to ProxyDispatcher): their sequence, the shared empty one when there are none.
     */
    static Object dispatch(Object[] args, int key, int check, int hash) {
        Asn1EncodableVector vector = (Asn1EncodableVector) args[0];
        return vector.size() < 1 ? EMPTY : new ProxyDispatcher(vector);
    }
}
