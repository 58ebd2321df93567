/*
 * Stores a name next to the flag handed to the FlagHolder superclass and returns it through
 * getName, which goes via a dispatch method and readName. readName updates two private static
 * counters and runs identity-hash arithmetic; both checks must pass for the name to come back, and
 * otherwise the call throws.
 */
package com.nordarex.tsdk.crypto;

/**
 * Pairs a FlagHolder, built from the given flag, with a name fixed at construction.
 */
public class NamedToken extends FlagHolder {

    /**
     * Only ever read here, never reassigned after its initializer, so readName always starts from
     * 1.
     */
    private static int sequence = 1;
    private static int sequenceOut;

    private final String name;

    public final String getName() {
        // dispatch ignores its three keys, so these constants and the identity hash have no effect
        // on which method runs.
        return (String) dispatch(new Object[]{this}, 587167789, -587167789, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] dispatchArgs, int first, int second, int third) {
        return readName(dispatchArgs);
    }

    private static Object readName(Object[] dispatchArgs) {
        NamedToken instance = (NamedToken) dispatchArgs[0];
        // Opaque counter update.
        int dispatchIndex = sequence;
        int mixedValue0 = dispatchIndex & 0x31;
        int mixedValue1 = dispatchIndex ^ 0x31 | mixedValue0;
        int mixedValue2 = (mixedValue0 & mixedValue1) + (mixedValue1 | mixedValue0);
        // Since sequence is always 1, the mix is 1 + 49 = 50. That value is even, so the else
        // branch is taken and sequenceOut is always 50.
        sequenceOut = mixedValue2 % 128;
        String name;
        if ((mixedValue2 % 2 != 0 ? 0 : 1) != 1) {
            name = instance.name;
            try {
                int trap = 22 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            name = instance.name;
        }
        // Opaque arithmetic over the identity hash that only decides the final branch.
        int identityHashCode = System.identityHashCode(instance);
        int mixedValue3 = 0xc9ee4a97 & identityHashCode;
        int mixedValue4 = ~mixedValue3 & (0xc9ee4a97 | identityHashCode);
        int mixedValue5 = mixedValue3 & mixedValue4 | mixedValue4 ^ mixedValue3;
        int mixedValue6 = mixedValue5 & 0;
        int mixedValue7 = (~mixedValue5 & ~0 | mixedValue5 & 0) & ~0;
        int mixedValue8 = mixedValue7 & mixedValue6 | mixedValue6 ^ mixedValue7;
        int mixedValue9 = 0x1ad86375 & mixedValue8;
        int mixedValue10 = (mixedValue8 | 0x1ad86375) & ~mixedValue9;
        int mixedValue11 = (mixedValue10 & mixedValue9 | mixedValue10 ^ mixedValue9) * 191;
        int mixedValue12 = 0x861e2129 & mixedValue11;
        int mixedValue13 = mixedValue12 + (mixedValue11 ^ 0x861e2129 | mixedValue12);
        int mixedValue14 = (identityHashCode | 0xffffffff) & ~(identityHashCode & ~0) & ~0 | identityHashCode & 0;
        int mixedValue15 = mixedValue14 & 0xc9ee4a97;
        int mixedValue16 = (mixedValue14 | 0xc9ee4a97) & ~mixedValue15 | mixedValue15;
        int mixedValue17 = mixedValue16 & ~0;
        int mixedValue18 = (~mixedValue16 | mixedValue17) & (mixedValue17 & 0 | ~mixedValue17 & ~0);
        int mixedValue19 = 0x12102160 ^ mixedValue18;
        int mixedValue20 = mixedValue18 & 0x12102160;
        int mixedValue21 = -(-((mixedValue20 & mixedValue19 | mixedValue19 ^ mixedValue20) * 191));
        int mixedValue22 = (~mixedValue21 & mixedValue13 | ~mixedValue13 & mixedValue21) + ((mixedValue21 & mixedValue13) << 1);
        // The identity hash of the same object does not change during its life, so this matches
        // the first hash.
        int secondIdentityHash = System.identityHashCode(instance);
        int mixedValue23 = secondIdentityHash & 0 | ~secondIdentityHash & ~0;
        int mixedValue24 = 0x38764dfb & mixedValue23;
        int mixedValue25 = (mixedValue23 | 0x38764dfb) & ~mixedValue24;
        int mixedValue26 = mixedValue25 & mixedValue24 | mixedValue25 ^ mixedValue24;
        int mixedValue27 = mixedValue26 & 0x2de04390 | ~mixedValue26 & 0xd21fbc6f;
        int mixedValue28 = mixedValue26 & 0xd21fbc6f;
        int mixedValue29 = mixedValue28 & mixedValue27 | mixedValue27 ^ mixedValue28;
        int mixedValue30 = mixedValue29 & ~0;
        int mixedValue31 = -(-(((mixedValue29 | 0xffffffff) & ((mixedValue30 | 0xffffffff) & ~(mixedValue30 & ~0))) * 433));
        int mixedValue32 = 0x81710d6e & mixedValue31;
        int mixedValue33 = mixedValue31 ^ 0x81710d6e | mixedValue32;
        int mixedValue34 = (mixedValue32 ^ mixedValue33) + ((mixedValue33 & mixedValue32) << 1);
        int mixedValue35 = 0x2de04390 ^ secondIdentityHash | 0x2de04390 & secondIdentityHash;
        int mixedValue36 = ~mixedValue35 & ~0 | mixedValue35 & 0;
        int mixedValue37 = ~mixedValue36 & 0x38764dfb | 0xc789b204 & mixedValue36;
        int mixedValue38 = mixedValue36 & 0x38764dfb;
        int mixedValue39 = -(-((mixedValue38 & mixedValue37 | mixedValue37 ^ mixedValue38) * -433));
        int mixedValue40 = mixedValue34 & mixedValue39;
        int mixedValue41 = (mixedValue39 | mixedValue34) & ~mixedValue40;
        int mixedValue42 = mixedValue40 << 1;
        int mixedValue43 = (mixedValue41 ^ mixedValue42) + ((mixedValue41 & mixedValue42) << 1);
        int mixedValue44 = 0x38764dfb & secondIdentityHash;
        int mixedValue45 = (secondIdentityHash | 0x38764dfb) & ~mixedValue44;
        int mixedValue46 = mixedValue45 & mixedValue44 | mixedValue45 ^ mixedValue44;
        int mixedValue47 = mixedValue46 & ~0;
        int mixedValue48 = (mixedValue46 | 0xffffffff) & ((mixedValue47 | 0xffffffff) & ~(mixedValue47 & ~0));
        int mixedValue49 = mixedValue48 & 0x28604190;
        int mixedValue50 = (mixedValue48 | 0x28604190) & ~mixedValue49;
        int mixedValue51 = (mixedValue50 & mixedValue49 | mixedValue50 ^ mixedValue49) * 433;
        // The name is returned only when mixedValue22 is greater than the sum on the right.
        // Otherwise the division by zero throws ArithmeticException, which is rethrown.
        if ((mixedValue22 <= (~mixedValue51 & mixedValue43 | ~mixedValue43 & mixedValue51) + ((mixedValue51 & mixedValue43) << 1) ? 0 : 1) != 1) {
            try {
                int trap = 86 / 0;
                return name;
            } catch (Throwable e) {
                throw e;
            }
        }
        return name;
    }

    public NamedToken(boolean flag, String name) {
        super(flag);
        // Stored as given without a null check, so getName can return null.
        this.name = name;
    }
}
