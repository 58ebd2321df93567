/*
 * Builds DigestState objects that carry a ByteSink2's name, a size of four times its capacity and
 * a DigestConfig, either with or without an explicit output size. Both create overloads go through
 * dispatch: its integer arguments pick the class, and the Object array carries the constructor
 * inputs in a layout that must match that branch. The static counters in each class change on some
 * calls but no returned value reads them.
 */
package com.nordarex.tsdk.crypto;

final class DigestFactory {
    private static int stateA, stateB = 1;

    // The integer arguments form an opaque predicate that selects the variant to build.
    public static Object dispatch(Object[] args, int a, int b, int c) {
        int nb = ~b;
        int nc = ~c;
        int nca = ~(nc | a);
        Object created;
        // The predicate reduces to a + b != 1, so c plays no part: create(enc, sz, conf) passes a
        // sum of 0 and gets a SizedDigest, while create(enc, conf) passes a sum of 1 and gets a
        // NamedDigest.
        if (a * -711 + b * 713 + (~(nb | a) | nca) * -712 + (~(a | b | c) | ~(nb | nc | a)) * -712 + (nb | nca) * 712
                != 1) {
            ByteSink2 _enc = (ByteSink2) args[0];
            int _sz = ((Number) args[1]).intValue();
            DigestConfig _cfg = (DigestConfig) args[2];
            // A sink with capacity 16 gives size 64, and _sz becomes outputBits.
            created = new SizedDigest(_enc.capacity() << 2, _sz, _enc.name(), _cfg);
            // sum equals stateA + 8, and adding sum | -1 subtracts one, so stateB becomes (stateA
            // + 7) % 128.
            int sum = (stateA & 8) + (stateA | 8);
            int next = (sum & ~0) + (sum | 0xffffffff);
            stateB = next % 128;
        } else {
            ByteSink2 _app = (ByteSink2) args[0];
            DigestConfig _cfg = (DigestConfig) args[1];
            NamedDigest fallback = new NamedDigest(_app.capacity() << 2, _app.name(), _cfg);
            // XOR plus doubled AND equals stateB + 0x3e, so this is stateB + 61.
            int next = (stateB ^ 0x3e) + ((stateB & 0x3e) << 1) - 0 - 1;
            stateA = next % 128;
            created = fallback;
        }
        return created;
    }

    static DigestState create(ByteSink2 enc, int sz, DigestConfig conf) {
        return (DigestState) dispatch(new Object[]{enc, sz, conf}, -736972971, 736972971, sz);
    }

    static DigestState create(ByteSink2 enc, DigestConfig conf) {
        return (DigestState) dispatch(new Object[]{enc, conf}, -35436254, 35436255, (int) System.currentTimeMillis());
    }

    static final class NamedDigest
    implements DigestState {
        private static int flag = 1, slot;
        private final int size;
        private final String algorithm;
        private final DigestConfig config;

        public static Object dispatch(Object[] args, int a, int b, int c) {
            return nameOf(args);
        }

        private static Object nameOf(Object[] args) {
            NamedDigest self = (NamedDigest) args[0];
            // slot becomes (flag + 43) % 128 and flag becomes (slot + 69) % 128; flag starts at 1,
            // an odd flag makes slot even and mixed odd, so flag stays odd and the throw below is
            // never reached.
            int current = flag;
            int low = current & 0x2b;
            int high = -(-(current ^ 0x2b | low));
            int sum = ((low | high) << 1) - (high ^ low);
            int next = sum % 128;
            slot = next;
            String algo_det = self.algorithm;
            int masked = next & 0x45;
            int mixed = masked + (next ^ 0x45 | masked);
            flag = mixed % 128;
            if (mixed % 2 == 0) throw null;
            return algo_det;
        }

        @Override
        public final String getName() {
            return (String) dispatch(new Object[]{this}, 268635298, -268635298, System.identityHashCode(this));
        }

        public NamedDigest(int len, String alg, DigestConfig cfg) {
            this.size = len;
            this.algorithm = alg;
            this.config = cfg;
        }
    }

    static final class SizedDigest
    implements DigestState {
        private final int size;
        private final int outputBits;
        private final String name;
        private final DigestConfig config;
        private static int slotA, slotB = 1;

        /**
         * slotA is written twice, first as (slotB + 0x77) % 128 and then as (slotB + 0x45) % 128,
         * and slotB never changes, so only the stored name reaches the caller.
         */
        public static Object dispatch(Object[] args, int a, int b, int c) {
            SizedDigest inst = (SizedDigest) args[0];
            int current = slotB;
            int low = current & 0x77;
            int high = current ^ 0x77 | low;
            int sum = ((low | high) << 1) - (low ^ high);
            slotA = sum % 128;
            String result = inst.name;
            int flipped = current & ~0x45 | ~current & 0x45;
            int carry = -(-((current & 0x45) << 1));
            int next = ((flipped | carry) << 1) - (carry ^ flipped);
            slotA = next % 128;
            return result;
        }

        @Override
        public final String getName() {
            return (String) dispatch(new Object[]{this}, 1339314092, -1339314092, System.identityHashCode(this));
        }

        public SizedDigest(int sz, int bits, String nm, DigestConfig cfg) {
            this.size = sz;
            this.outputBits = bits;
            this.name = nm;
            this.config = cfg;
        }
    }

}
