/*
 * Wraps a CryptoProvider6 in a PrivilegedAction whose run() passes itself through dispatch to
 * runInternal, which calls CryptoProvider6.runInitEntries on the stored provider. The static
 * counters are then updated, and the parity of their sum chooses between returning null and
 * throwing.
 */
package com.nordarex.tsdk.crypto;

import java.security.PrivilegedAction;

final class PrivilegedRunner implements PrivilegedAction {

    private static int indexA = 0;
    private static int indexB = 1;

    private CryptoProvider6 provider;
    PrivilegedRunner(CryptoProvider6 provider) {
        this.provider = provider;
    }

    public static Object dispatch(Object[] args, int p1, int p2, int p3) {
        return runInternal(args);
    }

    private static Object runInternal(final Object[] args) {
        PrivilegedRunner runner = (PrivilegedRunner) args[0];
        // (x | 31) + (x & 31) equals x + 31, so an indexA of 0 gives 31, which is odd, and the
        // call returns null.
        int sum = (indexA | 31) + (indexA & 31);
        indexB = sum % 128;
        CryptoProvider6.runInitEntries(runner.provider);
        if (sum % 2 != 0) {
            return null;
        }
        throw new NullPointerException();
    }

    @Override
    public final Object run() {
        return dispatch(new Object[] {this}, -364094817, 364094817, System.identityHashCode(this));
    }
}
