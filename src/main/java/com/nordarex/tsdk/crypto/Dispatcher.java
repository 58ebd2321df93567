/*
 * Routes the two ChannelProvider entry points of a source-backed object through one static
 * dispatch method, which picks a handler from the sum of its code and delta arguments. channel()
 * sends a sum of 0 straight to fetchTask, which reads an Asn1EncodableVector from the source and
 * passes it to ProxyFactory.dispatch to build a PinpadTask. createTask() sends a sum of 1 to
 * openChannel, which calls dispatch again with a sum of 0 and wraps any IOException in
 * ElementReadException. The static state and lastState counters are shared by all instances and
 * only choose between branches.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * Holds the Source2 it reads from; the identity hash passed on each dispatch cancels out and never
 * affects which handler runs.
 */
public final class Dispatcher implements ChannelProvider {
    // The mixed boolean-arithmetic expression evaluates to code + delta
    public static Object dispatch(Object[] o, int code, int delta, int hash) {
        int notCode = ~code;
        int notDelta = ~delta;
        int notHash = ~hash;
        // A sum of 1 goes to openChannel and any other sum to fetchTask, so createTask (1095434478
        // + -1095434477 = 1) opens a channel and channel() (-94474800 + 94474800 = 0) fetches a
        // task.
        return code * -209 + delta * -209 + ~(notCode | notDelta) * 210 + (~(notDelta | notHash) | ~(notCode | hash)) * 210
                + (~(code | notDelta | hash) | ~(delta | (notCode | notHash))) * 210 != 1 ? fetchTask(o) : openChannel(o);
    }

    private static Object openChannel(Object[] o) {
        Dispatcher dispatcher = (Dispatcher) o[0];
        int current = state;
        int common = current & 0x71;
        int combined = -(-(current | 0x71));
        // state is never assigned in this class, so current is 1 and next works out to 1 + 0x71 =
        // 114; that is even, so even is 1 and the first branch below is the one that returns.
        int next = (common ^ combined) + ((combined & common) << 1);
        lastState = next % 128;
        int even = next % 2 != 0 ? 0 : 1;
        Channel2 channel;
        opened: {
            try {
                // This unreachable throw makes the IOException catch legal, so an IOException that
                // fetchTask rethrows undeclared through sneakyThrow becomes an
                // ElementReadException here.
                if (false) {
                    throw (IOException) null;
                }
                if (even != 0) {
                    channel = (Channel2) Dispatcher.dispatch(new Object[]{dispatcher}, -94474800, 94474800,
                            System.identityHashCode(dispatcher));
                    break opened;
                }
                Channel2 discarded = (Channel2) Dispatcher.dispatch(new Object[]{dispatcher}, -94474800, 94474800,
                        System.identityHashCode(dispatcher));
            } catch (IOException e) {
                throw new ElementReadException(e.getMessage(), e);
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // With state at 1, after is 85 and mixed works out to after - 1 = 84, which is stored in
        // lastState; parity is not read.
        int after = state + 84;
        int mixed = ((after | 0xffffffff) << 1) - ~after;
        lastState = mixed % 128;
        int parity = mixed % 2;
        return channel;
    }

    private static Object fetchTask(Object[] o) {
        try {
            Dispatcher dispatcher = (Dispatcher) o[0];
            int current = state;
            // This works out to current + 0x5f, so with state 1 next is 96, which is even, and the
            // first branch builds the task.
            int next = (current & ~0x5f | ~current & 0x5f) + ((current & 0x5f) << 1);
            lastState = next % 128;
            int even = next % 2 != 0 ? 0 : 1;
            // An IOException from the source escapes through the catch at the end without being
            // declared.
            Asn1EncodableVector arguments = dispatcher.source.readVector();
            PinpadTask task;
            if (even != 0) {
                // Code and delta sum to 1 for ProxyFactory.dispatch, and the low bits of the
                // current time go in as the hash argument.
                task = (PinpadTask) ProxyFactory.dispatch(new Object[]{arguments}, 1659006074, -1659006073,
                        (int) System.currentTimeMillis());
            } else {
                task = (PinpadTask) ProxyFactory.dispatch(new Object[]{arguments}, 1659006074, -1659006073,
                        (int) System.currentTimeMillis());
                try {
                    int unused = 84 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return task;
        } catch (Throwable thrown) {
            // Checked throwables leave unwrapped, so callers of channel() see the IOException it
            // declares, while callers of createTask get it wrapped by openChannel.
            throw sneakyThrow(thrown);
        }
    }

    private static int lastState = 0;
    private static int state = 1;

    /**
     * Set once by the constructor and read by fetchTask for each vector.
     */
    private Source2 source;

    Dispatcher(Source2 source) {
        this.source = source;
    }

    @Override
    public final Channel2 createTask() {
        return (Channel2) Dispatcher.dispatch(new Object[]{this}, 1095434478, -1095434477, System.identityHashCode(this));
    }

    @Override
    public final Channel2 channel() throws IOException {
        // Goes straight to fetchTask, so a source IOException reaches the caller unwrapped.
        return (Channel2) Dispatcher.dispatch(new Object[]{this}, -94474800, 94474800, System.identityHashCode(this));
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
