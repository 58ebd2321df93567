/*
 * Builds a BaseNode from its parts or from a DerSequence, and routes simplify and getSequence
 * through the static invoke. invoke tests a value computed from its three int arguments. One
 * outcome returns the node itself after advancing the static counters mark and cursor. The other
 * assembles the node's optional key, number and simplified left part, followed by a
 * SwitchingHandler for hash and right, into a new DerSequence.
 */
package com.nordarex.tsdk.crypto;

public final class HeaderedRequest extends BaseNode {
	
    public HeaderedRequest(Key2 keyId, ByteNumber extensions, PayloadWriter header, int tag, PayloadWriter payload) {
        super(keyId, extensions, header, tag, payload);
    }
    
    public HeaderedRequest(DerSequence seq) {
        super(seq);
    }

    @Override
    final PayloadWriter simplify() {
        return (PayloadWriter) invoke(new Object[]{this}, -1177885603, 1177885603, System.identityHashCode(this));
    }

    @Override
    final Asn1Sequence getSequence() {
        return (Asn1Sequence) invoke(new Object[]{this}, 1407048681, -1407048680, System.identityHashCode(this));
    }

    public static Object invoke(Object[] objArr, int shiftedX, int shiftedP, int dummyIndex) {
        int notP = ~shiftedP;
        int notIndex = ~dummyIndex;
        Object obj;
        boolean z;
        if (shiftedX * 319 + shiftedP * -317 + (~(~shiftedX | dummyIndex) | notP) * -318
                + (~(notP | dummyIndex) | ~(notIndex | shiftedX | shiftedP)) * 318
                + (~(shiftedX | shiftedP | dummyIndex) | ~(notP | notIndex | shiftedX)) * 318 != 1) {
            obj = (HeaderedRequest) objArr[0];
            int current = mark;
            // Equals mark + 63, stored in cursor and then overwritten below by mark + 3, computed
            // as 2(mark | 3) - (mark ^ 3).
            int sum = (current ^ 0x3f) + ((current & 0x3f) << 1);
            cursor = sum % 128;
            int parity = sum % 2;
            int either = current | 3;
            int doubled = either << 1;
            int negated = -(~(current & 3) & either);
            int next = (doubled ^ negated) + ((negated & doubled) << 1);
            cursor = next % 128;
            int nextParity = next % 2;
        } else {
            BaseNode baseNode = (HeaderedRequest) objArr[0];
            // A capacity of 4 covers the three optional fields plus the handler, which is always
            // added.
            Asn1EncodableVector aSN1EncodableVector = new Asn1EncodableVector(4);
            Key2 key2Var = baseNode.key;
            if (key2Var != null) {
                aSN1EncodableVector.add(key2Var);
            }
            ByteNumber aSN1Integer = baseNode.number;
            if (aSN1Integer != null) {
                aSN1EncodableVector.add(aSN1Integer);
            }
            PayloadWriter x = baseNode.left;
            if (x != null) {
                // left is added in simplified form, not as stored.
                aSN1EncodableVector.add(x.simplify());
            }
            int i3 = baseNode.hash;
            // A zero hash makes the handler's first argument true.
            if (i3 == 0) {
                z = true;
            } else {
                z = false;
            }
            aSN1EncodableVector.add(new SwitchingHandler(z, i3, baseNode.right));
            obj = new DerSequence(aSN1EncodableVector);
        }
        return obj;
    }

    private static int mark = 0;
    private static int cursor = 1;
}
