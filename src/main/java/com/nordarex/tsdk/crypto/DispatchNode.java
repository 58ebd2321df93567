/*
 * Wraps one element under a tag number and flag bits held by Source3, and produces its encoding,
 * encoded length and constructed state. Each overridden operation packs its arguments into an
 * array and calls dispatch with that operation's key pair; the static helpers then unpack the
 * array by position. Encoding and length both normalize the wrapped element and use checkFlag to
 * decide whether the element keeps its own tag behind a length field.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * Tagged node whose operations are routed through {@link #dispatch}.
 */
public final class DispatchNode extends Source3 {

    /** Selects the operation by the sum of the first two keys. */
    public static Object dispatch(Object[] args, int flags, int level, int codeVar) {
        // The keys in each caller cancel out to pick the operation: simplify sums to 0
        // (default, returns the node), isConstructed to 1, toStrictForm to 2, encodedLength to 3,
        // wrapInSequence to 4 and writeTo to 5. codeVar plays no part in the choice.
        switch (flags + level) {
            case 1:
                return opCheck(args);
            case 2:
                return plainForm(args);
            case 3:
                return computeLength(args);
            case 4:
                return new DerSequence((PayloadWriter) args[1]);
            case 5:
                return encodeNode(args);
            default:
                return (DispatchNode) args[0];
        }
    }

    /**
     * Expects the node, the output stream and withTag in that order. If withTag is set, flags and
     * tag go to CodedOutputStream.dispatch with keys summing to 0. If checkFlag is true, the
     * payload's length including its own tag is written and the payload is encoded with that tag;
     * otherwise it is encoded without its own tag right after the node's identifier.
     */
    private static Object encodeNode(Object[] args) {
        try {
            DispatchNode dispatchNode = (DispatchNode) args[0];
            CodedOutputStream codedOutputStream = (CodedOutputStream) args[1];
            boolean withTag = ((Boolean) args[2]).booleanValue();
            PayloadWriter payload = dispatchNode.element.toPayloadWriter().normalize();
            boolean divider = dispatchNode.checkFlag();
            if (withTag) {
                int flags = dispatchNode.flags;
                // Explicit tagging or a constructed payload sets the constructed bit.
                if (divider || payload.isConstructed()) {
                    flags |= 0x20;
                }
                CodedOutputStream.dispatch(new Object[]{codedOutputStream, Integer.valueOf(flags), Integer.valueOf(dispatchNode.tag)}, 1108039832, -1108039832, flags);
            }
            if (divider) {
                codedOutputStream.writeLength(payload.encodedLength(true));
            }
            payload.encode(codedOutputStream.subStream(), divider);
            return null;
        } catch (Throwable thrown) {
            // Failures, IOException included, leave unchanged through dispatch, which declares no
            // checked exceptions.
            throw rethrow(thrown);
        }
    }

    /**
     * Mirrors encodeNode: the payload is measured with its tag only when checkFlag is true, then
     * the length field and, with withTag, the identifier are added. For example, a payload of 10
     * with lengthFieldSize(10) of 1 and identifierSize of 1 gives 12.
     */
    private static Object computeLength(Object[] args) {
        try {
            DispatchNode dispatchNode = (DispatchNode) args[0];
            boolean withTag = ((Boolean) args[1]).booleanValue();
            PayloadWriter payload = dispatchNode.element.toPayloadWriter().normalize();
            boolean divider = dispatchNode.checkFlag();
            int length = payload.encodedLength(divider);
            if (divider) {
                length += CodedOutputStream.lengthFieldSize(length);
            }
            int identifierLength = 0;
            if (withTag) {
                identifierLength = CodedOutputStream.identifierSize(dispatchNode.tag);
            }
            return Integer.valueOf(identifierLength + length);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the node unchanged.
     */
    private static Object plainForm(Object[] args) {
        DispatchNode dispatchNode = (DispatchNode) args[0];
        return dispatchNode;
    }

    /**
     * When checkFlag is true the element is never normalized.
     */
    private static Object opCheck(Object[] args) {
        DispatchNode node = (DispatchNode) args[0];
        if (!node.checkFlag()) {
            if (!node.element.toPayloadWriter().normalize().isConstructed()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    final PayloadWriter simplify() {
        return (PayloadWriter) dispatch(new Object[]{this}, 1303015972, -1303015972, System.identityHashCode(this));
    }

    @Override
    final PayloadWriter normalize() {
        return (PayloadWriter) dispatch(new Object[]{this}, 948987616, -948987614, System.identityHashCode(this));
    }

    @Override
    final Asn1Sequence toSequence(PayloadWriter payload) {
        // Wraps the given payload, not this node, in a new DerSequence.
        return (Asn1Sequence) dispatch(new Object[]{this, payload}, 861052593, -861052589, System.identityHashCode(this));
    }

    @Override
    final void encode(CodedOutputStream codedOutputStream, boolean withTag) throws IOException {
        dispatch(new Object[]{this, codedOutputStream, Boolean.valueOf(withTag)}, 1284712559, -1284712554, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean withTag) throws IOException {
        return ((Integer) dispatch(new Object[]{this, Boolean.valueOf(withTag)}, -1564885830, 1564885833, System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean isConstructed() {
        return ((Boolean) dispatch(new Object[]{this}, 1828844061, -1828844060, System.identityHashCode(this))).booleanValue();
    }

    DispatchNode(int tagClass, int encoding, int tagNumber, Asn1Element bytes) {
        super(tagClass, encoding, tagNumber, bytes);
    }

    /**
     * Arguments go to Source3 unchanged; the one-argument form passes true and 0.
     */
    public DispatchNode(boolean random, int padTo, Asn1Element bytes) {
        super(random, padTo, bytes);
    }

    public DispatchNode(Asn1Element bytes) {
        super(true, 0, bytes);
    }

    /** Throws a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is; the return type only
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
