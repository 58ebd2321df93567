package com.nordarex.tsdk.crypto;

/** Key parameters: SEQUENCE { version INTEGER (0), treeDigest AlgorithmIdentifier }. */
public final class DerWrapper extends Asn1Encodable {
    private final ByteNumber version;
    private final CipherProvider treeDigest;

    public DerWrapper(CipherProvider treeDigest) {
        this.version = new ByteNumber(0);
        this.treeDigest = treeDigest;
    }

    private DerWrapper(Asn1Sequence seq) {
        this.version = ByteNumber.getInstance(seq.getObjectAt(0));
        this.treeDigest = CipherProvider.of(seq.getObjectAt(1));
    }

    public static DerWrapper getInstance(Object obj) {
        if (obj instanceof DerWrapper) {
            return (DerWrapper) obj;
        }
        return obj != null ? new DerWrapper(Asn1Sequence.getInstance(obj)) : null;
    }

    public CipherProvider getTreeDigest() {
        return treeDigest;
    }

    @Override
    public PayloadWriter toPayloadWriter() {
        Asn1EncodableVector v = new Asn1EncodableVector(2);
        v.add(version);
        v.add(treeDigest);
        return new DerSequence(v);
    }

    /** The keys sum to 1 for getInstance(args[0]); any other sum reads the tree digest of args[0]. */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        return key + check == 1 ? getInstance(args[0]) : ((DerWrapper) args[0]).treeDigest;
    }
}
