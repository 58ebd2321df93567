/*
 * Pairs a ByteSource4 with a SecureRandom and hands each back through a getter. Both getters go
 * through one static dispatch method. Its selector picks getSource when it evaluates to 1 and
 * getRandom otherwise. Both fields are set only in the constructor.
 */
package com.nordarex.tsdk.crypto;

import java.security.SecureRandom;

public final class SecureRandomProvider implements ByteSource4 {
    private SecureRandom random;
    private ByteSource4 source;
    private static int flowToggle = 1;
    private static int flowCounter;

    /**
     * Stores both references exactly as given; neither is checked for null here.
     */
    public SecureRandomProvider(ByteSource4 source, SecureRandom random) {
        this.source = source;
        this.random = random;
    }

    // Routes to the random or source getter by the mixed selector.
    public static Object dispatch(Object[] values, int action, int setup, int key) {
        int notAction = ~action;
        int notSetup = ~setup;
        int neither = ~(action | key);
        // A selector value of 1 picks getSource and any other value picks getRandom; each getter
        // passes its own constant pair to reach its branch.
        return action * 881 + setup * 881 + (~(notSetup | key) | (~(notAction | notSetup) | ~(notAction | key))) * -880
                + (setup | ~(notAction | ~key) | neither) * -880 + neither * 880 != 1 ? getRandom(values)
                : getSource(values);
    }
    /**
     * Expects values[0] to be the provider; it returns the stored SecureRandom and also updates
     * the static counters.
     */
    private static Object getRandom(Object[] values) {
        SecureRandomProvider provider = (SecureRandomProvider) values[0];
        int counter = flowCounter;
        int owner = (counter & 87) + (counter | 87);
        flowToggle = owner % 128;
        int odd = owner % 2 != 0 ? 1 : 0;
        SecureRandom result = provider.random;
        if (odd == 1) {
            int next = (counter & 15) + (counter | 15);
            flowToggle = next % 128;
            int check = next % 2;
            return result;
        } else {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    /**
     * Expects values[0] to be the provider; it returns the stored source.
     */
    private static Object getSource(Object[] values) {
        SecureRandomProvider provider = (SecureRandomProvider) values[0];
        int toggle = flowToggle;
        int low = toggle & 79;
        int high = toggle ^ 79 | low;
        int owner = (low & high) + (high | low);
        int counter = owner % 128;
        flowCounter = counter;
        int mod = owner % 2 != 0 ? 72 : 81;
        ByteSource4 result = provider.source;
        if (mod == 72) {
            try {
                int quotient = 6 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int mixed = counter ^ 83;
        int next = ((counter & 83 | mixed) << 1) - ~-mixed - 1;
        flowToggle = next % 128;
        int res1 = next % 2;
        return result;
    }

    public final ByteSource4 source() {
        // Constants chosen so the selector gives 1 and reaches getSource.
        return (ByteSource4) dispatch(new Object[]{this}, -1350637810, 1350637811, System.identityHashCode(this));
    }

    /**
     * Constants chosen so the selector differs from 1 and reaches getRandom.
     */
    public final SecureRandom random() {
        return (SecureRandom) dispatch(new Object[]{this}, -287506281, 287506281,
                System.identityHashCode(this));
    }
}
