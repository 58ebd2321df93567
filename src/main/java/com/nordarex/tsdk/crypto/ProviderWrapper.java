/*
 * Hands out CertificateFactory and Signature instances bound to one held java.security Provider.
 * Both public getters pack themselves and the requested name into an argument array and call
 * dispatch, whose selector arithmetic picks one of two private factories. The factories share the
 * static flowSeed and flowCounter: each reads one and writes the other, and the parity of what it
 * computes decides its branch.
 */
package com.nordarex.tsdk.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class ProviderWrapper implements CryptoProvider {
    private static int flowSeed = 1;
    private static int flowCounter;
    private Provider provider;

    // Picks the factory method from the arithmetic of the selector arguments.
    public static Object dispatch(Object[] args, int code, int codeMask, int identity) {
        int notMask = ~codeMask;
        int notCode = ~code;
        // The expression reduces to code + codeMask, and identity cancels out:
        // getCertificateFactory gives 522752245 + -522752245 = 0, which is not 1, so
        // createCertificateFactory runs; getSignature gives 387176560 + -387176559 = 1, so
        // createSignature runs.
        return code * -500 + codeMask * -500 + (~(notMask | code) | ~(notCode | codeMask | identity)) * 501
                + ~(notMask | notCode) * 1002 + ~(notCode | ~identity | codeMask) * 501
                != 1 ? createCertificateFactory(args) : createSignature(args);
    }

    private static Object createSignature(Object[] args) {
        try {
            ProviderWrapper wrapper = (ProviderWrapper) args[0];
            String algorithm = (String) args[1];
            // flowCounter starts at 0, so the first call gets step 57, which is odd, and takes the
            // branch that returns the Signature.
            int step = flowCounter + 58 - 1;
            flowSeed = step % 128;
            int branch = step % 2 == 0 ? 7 : 69;
            Provider provider = wrapper.provider;
            if (branch == 69) {
                return Signature.getInstance(algorithm, provider);
            }
            Signature.getInstance(algorithm, provider);
            throw new NullPointerException();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Object createCertificateFactory(Object[] args) {
        try {
            ProviderWrapper wrapper = (ProviderWrapper) args[0];
            String type = (String) args[1];
            int seed = ProviderWrapper.flowSeed;
            int common = seed & 0x53;
            // The bit terms simplify to seed + 0x53; with flowSeed at 1 the step is 84, which is
            // even, so the factory is returned.
            int step = ((seed ^ 0x53 | common) << 1)
                    - ((seed | 0x53) & ~common);
            flowCounter = step % 128;
            if (step % 2 == 0) {
                CertificateFactory factory = CertificateFactory.getInstance(type, wrapper.provider);
                int nextSeed = ProviderWrapper.flowSeed;
                int nextCommon = nextSeed & 0x19;
                int combined = -(-(nextSeed | 0x19));
                // nextStep works out to flowSeed + 25, which becomes the new flowCounter.
                int nextStep = (nextCommon & combined) + (combined | nextCommon);
                flowCounter = nextStep % 128;
                int parity = nextStep % 2;
                return factory;
            }
            CertificateFactory.getInstance(type, wrapper.provider);
            throw new NullPointerException();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final CertificateFactory getCertificateFactory(String type) throws CertificateException {
        return (CertificateFactory) dispatch(new Object[]{this, type}, 522752245, -522752245,
                System.identityHashCode(this));
    }

    @Override
    public final Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
        return (Signature) dispatch(new Object[]{this, algorithm}, 387176560, -387176559,
                System.identityHashCode(this));
    }

    public ProviderWrapper(Provider provider) {
        this.provider = provider;
    }

    /**
     * Erasure makes the cast unchecked, so the original throwable, checked or not, is thrown as it
     * is; callers write throw rethrow(t) only so the compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
