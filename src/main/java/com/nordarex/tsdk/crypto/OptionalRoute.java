/*
 * Holds a nullable ChunkBody that is read through dispatch. toString is routed to emptyText, which
 * gives an empty string, and getBody is routed to readBody, which gives the body. The two helpers
 * use the static counters crosswise: readBody reads sequence and writes both fields, while
 * emptyText reads lastSequence and writes both fields. As a result, each call moves the counter
 * the other helper reads.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalRoute extends AbstractSerial {
    private static int sequence;
    private static int lastSequence = 1;
    @Nullable
    private final ChunkBody body;

    // Returns an empty text or the body; the selector arguments pick the branch
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        int notHash = ~hash;
        int hashOnly = ~(notHash | first);
        int firstOnly = ~(~first | second);
        // The terms reduce to first + second regardless of hash. toString passes a sum of 0 and
        // reaches emptyText; getBody passes a sum of 1 and reaches readBody.
        return first * 765 + second * -1527 + (second | hashOnly) * 764 + (~(notHash | second) | firstOnly) * -1528
                + (~(first | ~second) | firstOnly | hashOnly) * 764 != 1
                ? emptyText(args) : readBody(args);
    }

    public OptionalRoute(@Nullable ChunkBody body) {
        super(null);
        this.body = body;
    }

    private static Object readBody(Object[] args) {
        OptionalRoute route = (OptionalRoute) args[0];
        int current = OptionalRoute.sequence;
        int diff = current ^ 7;
        int doubled = (current & 7 | diff) << 1;
        int negated = -diff;
        // doubled minus the XOR makes next equal current + 7. From sequence 0, next is 7, which is
        // odd, so marker is 20.
        int next = (doubled & negated) + (doubled | negated);
        int wrapped = next % 128;
        lastSequence = wrapped;
        int marker = next % 2 == 0 ? 8 : 20;
        ChunkBody body = route.body;
        if (marker == 20) {
            // after is wrapped + 97. For 7 it is 104, which is even, so the body is returned and
            // sequence becomes 104.
            int after = ((wrapped | 0x62) << 1) - (wrapped ^ 0x62) - 1;
            OptionalRoute.sequence = after % 128;
            if ((after % 2 != 0 ? 51 : 86) != 51) {
                return body;
            }
            try {
                int unused = 15 / 0;
                return body;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object emptyText(Object[] args) {
        OptionalRoute route = (OptionalRoute) args[0];
        int current = OptionalRoute.lastSequence;
        // next is lastSequence + 89. From the initial 1 it is 90, which is even, so sequence is
        // set to 90.
        int next = ((current ^ 0x59 | current & 0x59) << 1)
                - (~current & 0x59 | current & ~0x59);
        int wrapped = next % 128;
        sequence = wrapped;
        if ((next % 2 != 0 ? 3 : 53) != 3) {
            // after is wrapped + 43. For 90 it is 133, which is odd, so the empty string is
            // returned and lastSequence becomes 5.
            int after = (wrapped & 0x2b) + (wrapped | 0x2b);
            OptionalRoute.lastSequence = after % 128;
            if ((after % 2 == 0 ? 70 : 82) != 70) {
                return "";
            }
            try {
                int unused = 49 / 0;
                return "";
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    @NotNull
    public final String toString() {
        return (String) dispatch(new Object[]{this}, -1265207703, 1265207703, System.identityHashCode(this));
    }

    @Nullable
    public final ChunkBody getBody() {
        return (ChunkBody) dispatch(new Object[]{this}, -1631573246, 1631573247, System.identityHashCode(this));
    }
}
