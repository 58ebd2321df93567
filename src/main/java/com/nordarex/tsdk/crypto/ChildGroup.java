/*
 * Encodes an element chain under identifier 49 and caches the summed encoded length of its
 * normalized elements in cachedTotal. totalWeight fills that cache lazily; the small branch of
 * encode fills it while keeping each normalized element for reuse. Elements are written to the
 * stream's sub-stream with their own tags.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class ChildGroup extends AbstractNodeChain {

    /**
     * Total encoded length of the elements, or -1 until it has been computed.
     */
    private int cachedTotal = -1;

    public static Object dispatch(Object[] args, int flags, int level, int codeVar) {
        return checkFlag(args);
    }

    /**
     * Unboxes args[0], so a non-Boolean throws ClassCastException and null a NullPointerException;
     * otherwise TRUE is returned whatever the value.
     */
    private static Object checkFlag(Object[] args) {
        boolean f = ((Boolean) args[0]).booleanValue();
        return Boolean.TRUE;
    }

    /**
     * Yields true for either argument, since dispatch ignores its keys and ends in checkFlag.
     */
    private static boolean computeFlag(boolean reverse) {
        boolean f = ((Boolean) dispatch(new Object[]{Boolean.valueOf(reverse)}, 383228386, -383228386, (int) System.currentTimeMillis())).booleanValue();
        return f;
    }

    /**
     * {@inheritDoc}
     * @return This object.
     */
    @Override
    final PayloadWriter simplify() {
        return this;
    }

    @Override
    final PayloadWriter normalize() {
        if (cachedNodes == null) return super.normalize();
        return this;
    }

    @Override
    final void encode(CodedOutputStream out, boolean ber) throws IOException {
        out.writeIdentifier(ber, 49);
        FilterWriter indefOut = out.subStream();
        int len = nodes.length;
        // A known total, or more than 16 elements, reuses totalWeight and normalizes each element
        // again while writing; otherwise each element is normalized once and kept.
        if (cachedTotal >= 0 || len > 16) {
            out.writeLength(totalWeight());
            for (int i = 0; i < len; i++) {
                nodes[i].toPayloadWriter().normalize().encode(indefOut, true);
            }
        } else {
            PayloadWriter[] encodedElements = new PayloadWriter[len];
            int total = 0;
            for (int i = 0; i < len; i++) {
                // Lengths include each element's tag, matching the encode(indefOut, true) calls
                // below.
                total += (encodedElements[i] = (nodes[i].toPayloadWriter().normalize())).encodedLength(true);
            }
            cachedTotal = total;
            out.writeLength(total);
            for (int i = 0; i < len; i++) {
                encodedElements[i].encode(indefOut, true);
            }
        }
    }

    @Override
    final int encodedLength(boolean ber) throws IOException {
        int total = totalWeight();
        // The keys sum to 2; dispatch receives ber and the content total.
        return ((Integer) CodedOutputStream.dispatch(new Object[]{Boolean.valueOf(ber), Integer.valueOf(total)}, -554989280, 554989282, total)).intValue();
    }

    private int totalWeight() throws IOException {
        // Summed only once; later calls return the stored value.
        if (cachedTotal < 0) {
            int total = 0;
            for (int i = 0, len = nodes.length; i < len; i++) {
                total += nodes[i].toPayloadWriter().normalize().encodedLength(true);
            }
            cachedTotal = total;
        }
        return cachedTotal;
    }

    ChildGroup(Asn1Element[] elements) {
        // computeFlag(true) always passes true.
        super(computeFlag(true), elements);
    }

    public ChildGroup(Asn1EncodableVector vector) {
        super(vector, true);
    }

    public ChildGroup() {
    }
}
