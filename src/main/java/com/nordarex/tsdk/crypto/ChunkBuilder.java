/*
 * Node of the BaseNode hierarchy whose simplify, normalize and getSequence all call the static
 * dispatch with a fresh one-element array holding this object, so one method body serves all three
 * operations. The getSequence path turns the node's key, number, left payload and tag/right pair
 * into a DerSequence, while simplify and normalize hand back the builder itself. The static
 * counters itemViewType and layoutState are shared by all instances and rewritten on calls. Apart
 * from the parity test in unwrap, they never affect the returned value.
 */
package com.nordarex.tsdk.crypto;

public final class ChunkBuilder extends BaseNode {
    private static int itemViewType;
    private static int layoutState = 1;

    // The selector computed from the three numbers picks the operation to run.
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        int notFirst = ~i;
        int mixed = ~(notFirst | i3);
        int notSecond = ~i2;
        int notHash = ~i3;
        // The weighted bitwise terms reduce bit by bit to i + i2, so i3 has no effect. normalize
        // passes 371791276 and -371791275, which sum to 1 and select unwrap. getSequence sums to 2
        // and selects the DerSequence branch. simplify sums to 0 and falls to the default branch.
        int selector = i * 141 + i2 * -139 + (~(notFirst | i2) | mixed) * -280 + (mixed | ~(notSecond | i3)) * 140
                + (~(i | (notHash | notSecond)) | (~(i2 | (notFirst | notHash)) | ~(notFirst | notSecond | i3))) * 140;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                result = (ChunkBuilder) objArr[0];
                int state = layoutState;
                // Default branch, reached by simplify, returns the builder unchanged. n works out
                // to layoutState + 51 and n6 to layoutState + 53, and each is reduced mod 128 into
                // itemViewType.
                int n = ((state | 0x33) << 1) - (state ^ 0x33);
                itemViewType = n % 128;
                int n2 = n % 2;
                int n3 = state & 0x35;
                int n4 = (state ^ 0x35 | n3) << 1;
                int n5 = -((state | 0x35) & ~n3);
                int n6 = (n4 & n5) + (n4 | n5);
                itemViewType = n6 % 128;
                int n7 = n6 % 2;
            } else {
                BaseNode node = (ChunkBuilder) objArr[0];
                // Key, number and payload are added only when non-null, so the sequence holds one
                // to four elements, and the tag entry is always last.
                Asn1EncodableVector var7 = new Asn1EncodableVector(4);
                Key2 key = node.key;
                if (key != null) {
                    var7.add(key);
                }
                ByteNumber number = node.number;
                if (number != null) {
                    var7.add(number);
                }
                PayloadWriter payload = node.left;
                if (payload != null) {
                    // The left payload is stored in its normalized form, not as held by the node.
                    var7.add(payload.normalize());
                }
                int tag = node.hash;
                // The first argument is true exactly when the tag is 0.
                var7.add(new DispatchNode(tag == 0, tag, node.right));
                result = new DerSequence(var7);
            }
        } else {
            result = unwrap(objArr);
        }
        return result;
    }

    private static Object unwrap(Object[] objArr) {
        ChunkBuilder builder = (ChunkBuilder) objArr[0];
        int state = itemViewType;
        // n equals itemViewType + 31 and n5 equals itemViewType + 65, because n3 is the xor with
        // 0x41 and n4 is twice the shared bits.
        int n = ((state | 0x1f) << 1) - (state ^ 0x1f);
        layoutState = n % 128;
        int n2 = n % 2;
        int n3 = state & ~0x41 | ~state & 0x41;
        int n4 = (state & 0x41) << 1;
        int n5 = ((n3 | n4) << 1) - (n4 ^ n3);
        layoutState = n5 % 128;
        // Returns the builder only when itemViewType is even (0 gives 65, which is odd). An odd
        // itemViewType reaches throw null, which raises a NullPointerException.
        if (n5 % 2 != 0) {
            return builder;
        }
        throw null;
    }

    @Override
    final PayloadWriter simplify() {
        return (PayloadWriter) dispatch(new Object[]{this}, 843738793, -843738793, System.identityHashCode(this));
    }

    @Override
    final PayloadWriter normalize() {
        return (PayloadWriter) dispatch(new Object[]{this}, 371791276, -371791275, System.identityHashCode(this));
    }

    @Override
    final Asn1Sequence getSequence() {
        return (Asn1Sequence) dispatch(new Object[]{this}, -204874761, 204874763, System.identityHashCode(this));
    }

    public ChunkBuilder(Key2 key, ByteNumber number, PayloadWriter payload, int tag, PayloadWriter taggedPayload) {
        super(key, number, payload, tag, taggedPayload);
    }

    public ChunkBuilder(DerSequence sequence) {
        super(sequence);
    }
}
