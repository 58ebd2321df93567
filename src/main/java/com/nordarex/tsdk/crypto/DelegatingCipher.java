/*
 * Implements Crypto by routing each public call and wrapReader through the static dispatch method,
 * which computes a selector from three integer keys and runs one of three private handlers on an
 * Object array. readPayload and openReader read their instance from slot 0 and call dispatch
 * again, so all entry points share one switch. Each handler advances the two static counters,
 * which all instances share, and the counter parity decides whether it returns its result or
 * raises. Readers are built by wrapping the Source2's readVector result in a new ProxyDispatcher.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * {@link Crypto} that hands out a new {@link ProxyDispatcher} over the wrapped {@link Source2} on each call.
 */
public final class DelegatingCipher implements Crypto {
    // Counters updated on every path; their parity decides whether a path returns or throws.
    private static int PaddingTolerances = 0;
    /**
     * The two counters leapfrog: each handler reads one and writes the other modulo 128, so the
     * value one call leaves feeds the next. Starting from 0 and 1 and only adding positive steps,
     * both stay within 0 to 127.
     */
    private static int ProfileAttestation = 1;
    /**
     * Set once by the constructor; openReader hands it to dispatch to build a reader.
     */
    private Source2 source;

    /**
     * Builds a reader from any given Source2 through dispatch, using the same first two keys as
     * openReader, with the current time truncated to int as the third key.
     */
    static ProxyDispatcher wrapReader(Source2 src) throws IOException {
        return (ProxyDispatcher) dispatch(new Object[]{src}, 1168677912, -1168677912, (int) System.currentTimeMillis());
    }

    private static Object readPayload(Object[] objArr) {
        DelegatingCipher self = (DelegatingCipher) objArr[0];
        int counter = ProfileAttestation;
        int shared = counter & 91;
        int doubled = (counter ^ 91 | shared) << 1;
        int negated = -((counter | 91) & ~shared);
        // The bit expression equals counter plus 91: for counter 1, doubled is 182 and negated is
        // -90, (182 | -90) shifted left gives -148, and subtracting (-90 ^ 182), which is -240,
        // leaves 92.
        int next = ((doubled | negated) << 1) - (negated ^ doubled);
        PaddingTolerances = next % 128;
        int parity = next % 2;
        PayloadWriter txn;
        try {
            if (false) {
                throw (IOException) null;
            }
            txn = (PayloadWriter) dispatch(new Object[]{self}, 909326369, -909326367,
                    System.identityHashCode(self));
        } catch (IOException e) {
            // Only the message survives the conversion; the original exception is not attached as
            // the cause.
            throw new IllegalStateException(e.getMessage());
        }
        // The chain below mixes the identity hash into lhs and rhs; it touches no fields, and only
        // the comparison at its end affects the result.
        int hash = System.identityHashCode(self);
        int hashLow = hash & 0;
        int notHash = ~hash;
        int notHashBits = notHash & ~0;
        int merged = hashLow & notHashBits | hashLow ^ notHashBits;
        int flipped = ~merged & 0xe7fdfd7d | 0x18020282 & merged;
        int kept = merged & 0xe7fdfd7d;
        int product = -(-((kept & flipped | flipped ^ kept) * 184));
        int negProduct = -(~product & ~0 | product & 0);
        int offsetSum = (0x9dde88fb ^ negProduct) + ((negProduct & 0x9dde88fb) << 1);
        // OR with all ones yields -1, so this is -2 minus ~offsetSum, which is offsetSum minus
        // one.
        int decremented = ((offsetSum | 0xffffffff) << 1) - ~offsetSum;
        int hashBits = hash & ~0;
        int selfXor = (hashBits | notHash) & (hashBits & 0 | ~hashBits & ~0);
        int swapped = 0x39c21aa6 & selfXor | ~selfXor & 0xc63de559;
        int swappedMask = selfXor & 0xc63de559;
        int combined = swappedMask & swapped | swapped ^ swappedMask;
        int combinedLow = combined & 0;
        int combinedInverse = (combined | 0xffffffff) & ~(combined & ~0) & ~0;
        int inverseMerged = combinedInverse & combinedLow | combinedLow ^ combinedInverse;
        int withBits = inverseMerged & 0x4300008 | 0x4300008 ^ inverseMerged;
        int secondProduct = (withBits & 0x21c01824 | withBits ^ 0x21c01824) * 184;
        int lhs = (~secondProduct & decremented | ~decremented & secondProduct) + ((secondProduct & decremented) << 1);
        int otherHash = System.identityHashCode(self);
        int otherLow = otherHash & 0;
        int otherBits = otherHash & ~0;
        int notOtherBits = ~otherBits;
        int otherInverse = (otherHash | 0xffffffff) & notOtherBits & ~0;
        int otherMerged = otherLow & otherInverse | otherLow ^ otherInverse;
        int otherWithMask = otherMerged & 0xe78717c7 | otherMerged ^ 0xe78717c7;
        int maskedLow = otherWithMask & 0;
        int maskedInverse = (~otherWithMask & ~0 | otherWithMask & 0) & ~0;
        int inverseCombined = maskedInverse & maskedLow | maskedLow ^ maskedInverse;
        int toggled = ~inverseCombined & 0x929f4ac9 | inverseCombined & 0x6d60b536;
        int toggledMask = inverseCombined & 0x929f4ac9;
        int thirdProduct = (toggledMask & toggled | toggled ^ toggledMask) * -1042;
        int productOverlap = 0xae6631a2 & thirdProduct;
        int adjusted = ((thirdProduct | 0xae6631a2) & ~productOverlap) - ~-(-(productOverlap << 1)) - 1;
        int notOther = ~otherHash;
        int otherToggled = 0xe78717c7 & notOther | 0x1878e838 & otherHash;
        int otherMasked = 0xe78717c7 & otherHash;
        int fourthProduct = -(-((otherToggled & otherMasked | otherToggled ^ otherMasked) * 521));
        int sumBits = adjusted | fourthProduct;
        int sumShifted = sumBits << 1;
        int sumDiff = -(~(adjusted & fourthProduct) & sumBits);
        int otherWithHigh = otherHash & 0x6d60b536 | 0x6d60b536 ^ otherHash;
        int highBits = otherWithHigh & ~0;
        int highInverse = (~otherWithHigh | highBits) & ~highBits | 0x828702c1;
        int otherXor = (otherBits & 0 | notOtherBits & ~0) & (otherBits | notOther);
        int xorMask = otherXor & 0x929f4ac9;
        int xorWithMask = (otherXor | 0x929f4ac9) & ~xorMask | xorMask;
        int xorWithSecond = xorWithMask & 0xe78717c7 | xorWithMask ^ 0xe78717c7;
        int xorInverse = (~xorWithSecond & ~0 | xorWithSecond & 0) & ~0 | xorWithSecond & 0;
        int inverseOverlap = highInverse & xorInverse;
        int inverseDiff = (highInverse | xorInverse) & ~inverseOverlap;
        int fifthProduct = (inverseDiff & inverseOverlap | inverseDiff ^ inverseOverlap) * 521;
        int rhs = (sumShifted & sumDiff) + (sumDiff | sumShifted) - (~fifthProduct & ~0 | fifthProduct & 0);
        // (rhs & ~0) + (rhs | 0xffffffff) is rhs minus one, so txn is returned only when lhs is
        // not greater than rhs minus one; otherwise the throw below raises a NullPointerException.
        if ((lhs > (rhs & ~0) + (rhs | 0xffffffff) ? 27 : 40) == 40) {
            return txn;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static Object openReader(Object[] objArr) {
        DelegatingCipher self = (DelegatingCipher) objArr[0];
        int counter = PaddingTolerances;
        // (counter & 18) + (counter | 18) equals counter + 18, and the next line subtracts one, so
        // next is counter + 17.
        int sum = (counter & 18) + (counter | 18);
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        ProfileAttestation = next % 128;
        int even = next % 2 == 0 ? 1 : 0;
        Source2 s = self.source;
        // Starting from PaddingTolerances 92, next is 109, which is odd, so this branch runs;
        // bumped is 187, following is 186, PaddingTolerances becomes 58, and because 186 is even
        // the reader is returned.
        if (even != 1) {
            ProxyDispatcher reader = (ProxyDispatcher) dispatch(new Object[]{s}, 1168677912, -1168677912,
                    (int) System.currentTimeMillis());
            int bumped = (ProfileAttestation + 79) - 1;
            int following = ((bumped | 0xffffffff) << 1) - ~bumped;
            PaddingTolerances = following % 128;
            if ((following % 2 != 0 ? 68 : 93) != 68) {
                return reader;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // With an even next the reader is still built, and then the throw below raises a
        // NullPointerException.
        ProxyDispatcher reader = (ProxyDispatcher) dispatch(new Object[]{s}, 1168677912, -1168677912,
                (int) System.currentTimeMillis());
        try {
            throw null;
        } catch (Throwable th2) {
            throw th2;
        }
    }

    private static Object openSourceReader(Object[] objArr) {
        try {
            Source2 src = (Source2) objArr[0];
            // The readVector result is wrapped at once, so any IOException from it reaches the
            // outer catch before either counter changes.
            ProxyDispatcher reader = new ProxyDispatcher(src.readVector());
            int counter = PaddingTolerances;
            int shared = counter & 59;
            int combined = counter | 59;
            // Since (a & b) + (a | b) equals a + b, sum is counter + 59; starting from 58 it is
            // 117, which is odd, so the reader is returned.
            int sum = (shared & combined) + (combined | shared);
            ProfileAttestation = sum % 128;
            if ((sum % 2 == 0 ? 72 : 10) != 72) {
                return reader;
            }
            try {
                // On an even sum this division raises ArithmeticException, which is rethrown and
                // then passed on unchanged through rethrow.
                int quotient = 14 / 0;
                return reader;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Throwable undeclared) {
            // rethrow lets a checked IOException from readVector leave this method, which declares
            // none, as the same throwable object rather than wrapped in another exception.
            throw rethrow(undeclared);
        }
    }

    // Branch selector derived from the first two keys: 1 reads a payload, 2 opens a reader, anything else wraps a source.
    public static Object dispatch(Object[] objArr, int encryptionContext, int i, int dropCounter) {
        int notContext = ~encryptionContext;
        int notI = ~i;
        int notCounter = ~dropCounter;
        int notContextOrCounter = ~(dropCounter | encryptionContext);
        // The selector combines the keys both linearly and through bitwise terms, in wrapping int
        // arithmetic, so the third key, a time or an identity hash, is folded in alongside the
        // first two.
        int selector = encryptionContext * -519 + i * 521
                + (~(i | dropCounter) | ~(notContext | notI | notCounter)) * 520
                + (~(notI | notCounter) | notContextOrCounter) * -1040
                + (~(encryptionContext | notI) | ~(notContext | notCounter) | notContextOrCounter) * 520;
        return selector != 1 ? selector != 2 ? openSourceReader(objArr) : openReader(objArr) : readPayload(objArr);
    }

    @Override // Crypto
    public final PayloadWriter toPayloadWriter() {
        // Passes a key pair that differs from loadObject's, with this instance in slot 0 and its
        // identity hash as the third key.
        return (PayloadWriter) dispatch(new Object[]{this}, -416172421, 416172422, System.identityHashCode(this));
    }

    @Override // Crypto
    public final PayloadWriter loadObject() throws IOException {
        // These are the same keys that readPayload itself passes to dispatch.
        return (PayloadWriter) dispatch(new Object[]{this}, 909326369, -909326367, System.identityHashCode(this));
    }

    /**
     * Package-private; the source given here is the only per-instance state.
     */
    DelegatingCipher(Source2 s) {
        this.source = s;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
