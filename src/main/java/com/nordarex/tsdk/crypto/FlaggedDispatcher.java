/*
 * A BaseProducer variant that carries an extra boolean flag and, on channel(), asks its
 * EntrySource to open the inherited offset and length together with that flag. dispatch ignores
 * its code, delta and hash arguments and always runs fetchFlagged, which rethrows any failure
 * undeclared.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

final class FlaggedDispatcher extends BaseProducer {
    public static Object dispatch(Object[] o, int code, int delta, int hash) {
        return fetchFlagged(o);
    }

    private static Object fetchFlagged(Object[] o) {
        try {
            FlaggedDispatcher dispatcher = (FlaggedDispatcher) o[0];
            int current = state;
            int differing = current ^ 0x45;
            // This evaluates to current + 0x45; with state fixed at 1, next is 70, which is even,
            // so the test for 31 passes and the opened channel is returned.
            int next = ((current & 0x45 | differing) << 1) - differing;
            lastState = next % 128;
            if ((next % 2 != 0 ? 32 : 31) == 31) {
                // offset and length come from BaseProducer, which sets them in the super
                // constructor call.
                return dispatcher.source.open(dispatcher.offset, dispatcher.length, dispatcher.flag);
            }
            dispatcher.source.open(dispatcher.offset, dispatcher.length, dispatcher.flag);
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static int lastState = 0;
    private static int state = 1;

    /**
     * Passed as the third argument to source.open on each channel() call.
     */
    private final boolean flag;

    FlaggedDispatcher(int offset, int length, boolean flag, EntrySource source) {
        super(offset, length, source);
        this.flag = flag;
    }

    @Override
    public final Channel2 channel() throws IOException {
        // dispatch never reads the code, delta or hash values passed here.
        return (Channel2) FlaggedDispatcher.dispatch(new Object[]{this}, 996383422, -996383422, System.identityHashCode(this));
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
