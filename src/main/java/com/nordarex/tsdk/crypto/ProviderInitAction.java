package com.nordarex.tsdk.crypto;

import java.security.PrivilegedAction;

/**
 * A PrivilegedAction whose run() passes itself through runAction to CryptoProvider6.runInitEntries
 * for the stored provider, returning null. The CryptoProvider6 constructor creates one and
 * executes it via AccessController.doPrivileged.
 */
final class ProviderInitAction
    implements PrivilegedAction
{
    /**
     * callCount is only read here. callParity receives each derived value modulo 128.
     */
    private static int callCount = 1;
    private static int callParity;
    private CryptoProvider6 owner;

    // Runs the provider's entry initialization for the action in args[0].
    public static Object runAction(Object[] args, int key, int check, int hash)
    {
        ProviderInitAction action = (ProviderInitAction) args[0];
        int count = ProviderInitAction.callCount;
        int mixed = count ^ 0x61;
        // ((a & b | a ^ b) << 1) - (a ^ b) equals a + b, so next is callCount + 0x61. With
        // callCount 1 that is 98, and callParity becomes 98.
        int next = ((count & 0x61 | mixed) << 1) - mixed;
        callParity = next % 128;
        int parity = next % 2;
        CryptoProvider6.runInitEntries(action.owner);
        int count1 = ProviderInitAction.callCount;
        int masked = count1 & 0x41;
        int next1 = masked + (count1 ^ 0x41 | masked);
        callParity = next1 % 128;
        int parity1 = next1 % 2;
        return null;
    }

    @Override
    public final Object run()
    {
        return runAction(new Object[]{this}, -564586919, 564586919,
                System.identityHashCode(this));
    }

    /**
     * Keeps the provider whose entries run() will initialize.
     */
    ProviderInitAction(CryptoProvider6 owner)
    {
        this.owner = owner;
    }
}
