/*
 * Turns the source held by each instance into a PayloadWriter through one static dispatch method,
 * which picks between two private loaders by its tag and check arguments. loadObject goes straight
 * to loadChannel, which reads an ASN.1 vector from the Source2 and wraps it through ProxyFactory.
 * toPayloadWriter goes through loadEntry, which repeats that dispatch and turns an IOException
 * into an IllegalStateException. The static counters only record state between the steps.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class ResourceLoader implements Crypto {
    private static int callCounter;
    private static int callState = 1;
    private Source2 source;

    // Picks the implementation from the opaque arguments.
    public static Object dispatch(Object[] args, int tag, int check, int hash) {
        int notTag = ~tag;
        // Per bit, the mixed bitwise terms add up to tag plus check, and hash drops out, so the
        // test is tag + check != 1. loadObject passes -975356022 and 975356022 (sum 0,
        // loadChannel), and toPayloadWriter passes -1173165660 and 1173165661 (sum 1, loadEntry).
        return tag * 303 + check * -301 + (~(~hash | notTag | check) | ~(tag | check | hash)) * -302
                + ~(notTag | check | hash) * -604
                + (~(tag | ~check) | ~(check | hash)) * 302 != 1 ? loadChannel(args) : loadEntry(args);
    }

    private static Object loadEntry(Object[] args) {
        ResourceLoader loader = (ResourceLoader) args[0];
        int counter = ResourceLoader.callCounter;
        int next = (counter & 0x1f) - ~(counter | 0x1f) - 1;
        callState = next % 128;
        int parity = next % 2;
        PayloadWriter loaded;
        try {
            if (false) {
                throw (IOException) null;
            }
            loaded = (PayloadWriter) dispatch(new Object[]{loader}, -975356022, 975356022, System.identityHashCode(loader));
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        int counterAfter = ResourceLoader.callCounter;
        int masked = counterAfter & 0x51;
        int after = ((counterAfter ^ 0x51 | masked) << 1) - ~-((counterAfter | 0x51) & ~masked) - 1;
        callState = after % 128;
        int afterParity = after % 2;
        return loaded;
    }

    private static Object loadChannel(Object[] args) {
        try {
            ResourceLoader loader = (ResourceLoader) args[0];
            int counter = ResourceLoader.callCounter;
            int masked = counter & 0x6d;
            int mixed = counter ^ 0x6d | masked;
            int next = ((masked | mixed) << 1) - (mixed ^ masked);
            callState = next % 128;
            // callCounter is never written in this class, so it stays 0. That makes next 109,
            // which is odd, so branch is 18 and the else path below runs.
            int branch = next % 2 == 0 ? 29 : 18;
            Asn1EncodableVector vector = loader.source.readVector();
            DerSequence wrapper;
            if (branch != 18) {
                wrapper = (DerSequence) ProxyFactory.dispatch(new Object[]{vector}, 1889493729, -1889493729,
                        (int) System.currentTimeMillis());
                try {
                    int unused = 24 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                wrapper = (DerSequence) ProxyFactory.dispatch(new Object[]{vector}, 1889493729, -1889493729,
                        (int) System.currentTimeMillis());
            }
            return wrapper;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        return (PayloadWriter) dispatch(new Object[]{this}, -1173165660, 1173165661, System.identityHashCode(this));
    }

    @Override
    public final PayloadWriter loadObject() throws IOException {
        return (PayloadWriter) dispatch(new Object[]{this}, -975356022, 975356022, System.identityHashCode(this));
    }

    ResourceLoader(Source2 source) {
        this.source = source;
    }

    /**
     * Casts to an erased type parameter, so any Throwable, checked ones included, can leave
     * methods that do not declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
