/*
 * Holds a key pair together with its encoded bytes. Built from a pair, it normalizes the pair and
 * encodes it at once. Built from a context and bytes, it parses and normalizes the pair on the
 * first getKeyPair call, under the instance lock. toPayloadWriter hands back the stored encoded
 * resource.
 */
package com.nordarex.tsdk.crypto;

public final class CipherHandle extends Asn1Encodable {
    private final ByteResource resource;
    private KeyPair2 keyPair;
    private Context2 context;

    public CipherHandle(KeyPair2 keyPair) {
        this.keyPair = keyPair.normalize();
        // Encodes the pair passed in, not the normalized copy kept in the field.
        resource = new ReflectiveCodec(keyPair.getEncoded(false));
    }
    public CipherHandle(Context2 context, byte[] bytes) {
        this.context = context;
        resource = new ReflectiveCodec(ByteArrays.copy(bytes));
    }
    public CipherHandle(Context2 context, ByteResource resource) { this(context, (byte[]) ByteResource.dispatch(new Object[]{resource},-1479481065, 1479481065, System.identityHashCode(resource))); }

    // params[0] is the CipherHandle whose encoded resource is returned
    public static Object dispatch(Object[] params, int delta1, int mul1, int powInvert) {
        // The three int arguments are not read.
        CipherHandle handle = (CipherHandle) params[0];
        return handle.resource;
    }

    @Override
    public final PayloadWriter toPayloadWriter() { return (PayloadWriter) dispatch(new Object[]{this},474052676, -474052676, System.identityHashCode(this)); }

    public final synchronized KeyPair2 getKeyPair() {
        // Only handles built from bytes start with a null pair, and those always have a context
        // set to parse with.
        if (this.keyPair == null) {
            ByteResource resource = this.resource;
            this.keyPair = context.parse((byte[]) ByteResource.dispatch(new Object[]{resource}, -1479481065, 1479481065, System.identityHashCode(resource))).normalize();
        }
        return keyPair;
    }
}
