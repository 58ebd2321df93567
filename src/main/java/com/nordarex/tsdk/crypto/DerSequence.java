package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class DerSequence extends Asn1Sequence {

    /**
     * -1 means the content length has not been computed yet. Once set, it is reused and never
     * recomputed, so it goes stale if the elements change afterwards.
     */
    private int count = -1;

    // Routes to the member selected by dispatcherId + extraSeed; objHash does not affect the choice.
    public static Object dispatch(Object[] params, int dispatcherId, int extraSeed, int objHash) {
        try {
            Object result;
            // Selectors used in this class: encode 1, toBaseNode 2, toOctetString 3, content
            // length 4, simplify 5, encodedLength 6, toByteResource 7, toNodeChain 0 through default.
            switch (dispatcherId + extraSeed) {
                case 1:
                    result = writeElements(params);
                    break;
                case 2: {
                    DerSequence obj = (DerSequence) params[0];
                    result = new HeaderedRequest(obj);
                    break;
                }
                case 3: {
                    Asn1Sequence obj = (DerSequence) params[0];
                    result = new ByteStreamWriter(ChunkedBytes.concatenate(obj.getBytes()));
                    break;
                }
                case 4: {
                    DerSequence obj = (DerSequence) params[0];
                    // Length of the contents, computed once and cached
                    if (obj.count < 0) {
                        int length = obj.elements.length;
                        int childCount = 0;
                        for (int i = 0; i < length; i++) {
                            childCount += obj.elements[i].toPayloadWriter().encodedLength(true);
                        }
                        obj.count = childCount;
                    }
                    result = obj.count;
                    break;
                }
                case 5:
                    result = passThrough(params);
                    break;
                case 6:
                    result = writeFlagged(params);
                    break;
                case 7: {
                    Asn1Sequence obj = (DerSequence) params[0];
                    result = new ReflectiveCodec(ByteBody.wrap(obj.getValue()));
                    break;
                }
                default: {
                    Asn1Sequence obj = (DerSequence) params[0];
                    result = new PinpadTask(obj.createTask());
                    break;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Object writeFlagged(Object[] params) {
        DerSequence obj = (DerSequence) params[0];
        boolean register = (Boolean) params[1];
        // Selector 4 yields the cached content length. For example, two children of 3 and 5
        // encoded bytes give 8.
        int dispatcherId = ((Integer) dispatch(new Object[] { obj }, 1980262843, -1980262839,
                System.identityHashCode(obj))).intValue();
        int dispatcherIdMid = ((Integer) CodedOutputStream.dispatch(
                new Object[] { Boolean.valueOf(register), Integer.valueOf(dispatcherId) },
                -554989280, 554989282, dispatcherId)).intValue();
        return dispatcherIdMid;
    }

    private static Object passThrough(Object[] params) {
        DerSequence obj = (DerSequence) params[0];
        return obj;
    }

    private static Object writeElements(Object[] params) throws IOException {
        DerSequence obj = (DerSequence) params[0];
        CodedOutputStream output = (CodedOutputStream) params[1];
        boolean register = (Boolean) params[2];

        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        output.writeTag(register, 48);
        CodedOutputStream nestedStream = output.nested();
        int length = obj.elements.length;

        // Small sequences without a cached length are converted once and the results reused
        if (obj.count < 0 && length <= 16) {
            PayloadWriter[] cachedGenerators = new PayloadWriter[length];
            int size = 0;
            for (int i = 0; i < length; i++) {
                // Each element is converted once, and the same writer is both sized and written.
                // Both loops must therefore walk the elements in the same order.
                size += (cachedGenerators[i] = obj.elements[i].toPayloadWriter()).encodedLength(true);
            }
            obj.count = size;
            // The length goes to the outer stream before the children are written to the nested
            // one.
            output.writeInt(size);
            for (int i = 0; i < length; i++) {
                nestedStream.writeElement(cachedGenerators[i]);
            }
            return null;
        }

        // Sequences longer than 16, or already sized, take the length from selector 4. On first
        // use that converts every element just to size it; the unconverted elements are then
        // written.
        output.writeInt(((Integer) dispatch(new Object[] { obj }, 1980262843, -1980262839,
                System.identityHashCode(obj))).intValue());
        for (int i = 0; i < length; i++) {
            nestedStream.writeElement(obj.elements[i]);
        }
        return null;
    }

    @Override
    final PayloadWriter simplify() {
        // Selector 5 returns this object unchanged.
        return (PayloadWriter) dispatch(new Object[] { this }, 1286095868, -1286095863,
                System.identityHashCode(this));
    }

    @Override
    final AbstractNodeChain toNodeChain() {
        // The selector sums to 0, which falls through to the default branch.
        return (AbstractNodeChain) dispatch(new Object[] { this }, 225657626, -225657626,
                System.identityHashCode(this));
    }

    @Override
    final ByteResource toByteResource() {
        return (ByteResource) dispatch(new Object[] { this }, 43495347, -43495340,
                System.identityHashCode(this));
    }

    @Override
    final BaseNode toBaseNode() {
        return (BaseNode) dispatch(new Object[] { this }, -1078954034, 1078954036,
                System.identityHashCode(this));
    }

    @Override
    final Asn1OctetString toOctetString() {
        return (Asn1OctetString) dispatch(new Object[] { this }, -2110072566, 2110072569,
                System.identityHashCode(this));
    }

    @Override
    final void encode(CodedOutputStream output, boolean register) throws IOException {
        dispatch(new Object[] { this, output, Boolean.valueOf(register) }, 1964328608, -1964328607,
                System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean register) throws IOException {
        return ((Integer) dispatch(new Object[] { this, Boolean.valueOf(register) }, 1250077089,
                -1250077083, System.identityHashCode(this))).intValue();
    }

    private int hashValue() throws IOException {
        return ((Integer) dispatch(new Object[] { this }, 1980262843, -1980262839,
                System.identityHashCode(this))).intValue();
    }

    DerSequence(Asn1Element[] element) {
        super(element, false);
    }

    public DerSequence(Asn1EncodableVector vector) {
        super(vector);
    }

    public DerSequence(Asn1Element asn1Element) {
        super(asn1Element);
    }

    public DerSequence() {
        super();
    }

    /**
     * Rethrows checked exceptions from dispatch without wrapping them. The RuntimeException return
     * type only lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
