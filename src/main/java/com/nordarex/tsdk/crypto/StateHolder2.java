/*
 * Holds a StringDecoder17 next to the flag kept by FlagHolder, and hands it out through decoder(),
 * which goes through dispatch to decoderOf.
 */
package com.nordarex.tsdk.crypto;

public class StateHolder2 extends FlagHolder {

    /**
     * Static counter pair; decoderOf stores (seedA + 0x23) % 128 into seedB.
     */
    private static int seedA, seedB = 1;

    public static Object dispatch(Object[] args, int listsize, int list_idx, int entityIndex) {
        return decoderOf(args);
    }

    private static Object decoderOf(Object[] silhoutte) {
        // args[0] must be a StateHolder2, and its decoder field is the value returned.
        StateHolder2 self = (StateHolder2) silhoutte[0];
        int la_idx = seedA;
        // next == la_idx + 0x23, spelled out with bit operations
        int doubled = (la_idx ^ 0x23 | la_idx & 0x23) << 1;
        int negated = -(~la_idx & 0x23 | la_idx & ~0x23);
        int next = ((doubled | negated) << 1) - (negated ^ doubled);
        seedB = next % 128;
        StringDecoder17 decoder = self.decoder;
        if (next % 2 == 0) {
            int unused = 83 / 0;
        }
        return decoder;
    }

    public final StringDecoder17 decoder() {
        return (StringDecoder17) dispatch(new Object[]{this}, -348172819, 348172819, System.identityHashCode(this));
    }

    private StringDecoder17 decoder;

    /**
     * Passes the flag up to FlagHolder and stores the decoder as given.
     */
    public StateHolder2(boolean println_s, StringDecoder17 decodePatternSource) {
        super(println_s);
        decoder = decodePatternSource;
    }
}
