/*
 * Holds one nullable SessionToken2 and routes both accessors through a single static dispatch
 * method. If the integer expression over salt, key and hash is anything other than 1, the token is
 * read. If it is 1, args[1] is stored into the holder and null is returned. Each branch also
 * advances the shared static counters stateA and stateB, which the returned value does not depend
 * on.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class ListenerHolder2 implements ListenerContract {

    @Nullable
    private SessionToken2 token;
    private static int stateA;
    private static int stateB;

    static {
        stateA = 1;
        stateB = 0;
    }

    // The key arguments select reading the token or storing a new one.
    public static Object dispatch(Object[] args, int salt, int key, int hash) {
        int notKey = ~key;
        int notHash = ~hash;
        SessionToken2 result;
        if (salt * 677 + key * -675 + (salt | hash | notKey) * -676 + (~(notKey | salt) | ~(notHash | salt)) * 676
                + (~(salt | key | hash) | (~(~salt | notKey) | ~(notKey | notHash))) * 676 != 1) {
            ListenerHolder2 holder = (ListenerHolder2) args[0];
            int counter = stateB;
            // (counter & ~0xd | ~counter & 0xd) is counter ^ 0xd, so step is counter + 0xd; from
            // stateB 0 this stores 13 in stateA.
            int step = (counter & ~0xd | ~counter & 0xd) + ((counter & 0xd) << 1);
            stateA = step % 128;
            int parity = step % 2;
            result = holder.token;
            // nextStep is counter + 0x2c; finalStep, ~nextStep + 2 * nextStep, works out to
            // nextStep - 1.
            int nextStep = (counter ^ 0x2c) + ((counter & 0x2c) << 1);
            int finalStep = ~nextStep + ((nextStep & ~0) << 1);
            stateA = finalStep % 128;
            int finalParity = finalStep % 2;
        } else {
            ListenerHolder2 holder = (ListenerHolder2) args[0];
            SessionToken2 newToken = (SessionToken2) args[1];
            int counter = stateA;
            int masked = counter & 0x5d;
            int rest = (counter | 0x5d) & ~masked;
            int doubled = -(-(masked << 1));
            // rest is counter ^ 0x5d and doubled is twice counter & 0x5d, so step is counter +
            // 0x5d; from stateA 1 it is 94.
            int step = ((rest | doubled) << 1) - (rest ^ doubled);
            int next = step % 128;
            stateB = next;
            int parity = step % 2;
            holder.token = newToken;
            int shifted = (next | 0x39) << 1;
            int negated = -(next & ~0x39 | ~next & 0x39);
            int nextStep = ((shifted | negated) << 1) - (shifted ^ negated);
            stateA = nextStep % 128;
            int nextParity = nextStep % 2;
            result = null;
        }
        return result;
    }

    @Override
    public final void setToken(@Nullable SessionToken2 token) {
        // The new token travels in args[1], which only the store branch reads.
        dispatch(new Object[]{this, token}, -1503475491, 1503475492, System.identityHashCode(this));
    }

    @Nullable
    @Override
    public final SessionToken2 getToken() {
        return (SessionToken2) dispatch(new Object[]{this}, -350475610, 350475610, System.identityHashCode(this));
    }
}
