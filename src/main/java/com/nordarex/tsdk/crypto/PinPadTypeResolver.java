/*
 * Turns the first byte of this decoder's buffer into a PinPadType. dispatch passes that byte and a
 * small integer through Dispatcher8, then hands the resulting byte to
 * PinPadType.Companion.dispatch, and getPinPadType calls dispatch with itself as args[0].
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class PinPadTypeResolver extends BaseDecoder {
    private static int branchState;
    private static int branchSeed = 1;

    /**
     * Resolves the pin pad type from the first stored byte of the resolver passed in {@code args[0]}.
     */
    public static Object dispatch(Object[] args, int key, int check, int salt) {
        // args[0] must be a PinPadTypeResolver, or this cast throws ClassCastException, and its
        // buffer needs at least one byte.
        PinPadTypeResolver resolver = (PinPadTypeResolver) args[0];
        int seed = branchSeed;
        int shifted = (seed ^ 0xb | seed & 0xb) << 1;
        int negated = -(~seed & 0xb | seed & ~0xb);
        // The three expressions reduce to branchSeed + 11. With branchSeed at 1, shifted is 22,
        // negated is -10 and branch is 12, which is even, so the branch passing 6 is taken.
        int branch = (shifted & negated) + (negated | shifted);
        branchState = branch % 128;
        Object result;
        if ((branch % 2 != 0 ? 1 : 0) != 1) {
            PinPadType.Companion companion = PinPadType.Companion;
            result = PinPadType.Companion.dispatch(new Object[]{Byte.valueOf(((Byte) Dispatcher8.dispatch(new Object[]{Byte.valueOf(resolver.getBuffer()[0]), Integer.valueOf(6)}, -1867130548, 1867130553, 6)).byteValue())}, 128528503, -128528503, (int) System.currentTimeMillis());
        } else {
            PinPadType.Companion companion = PinPadType.Companion;
            result = PinPadType.Companion.dispatch(new Object[]{Byte.valueOf(((Byte) Dispatcher8.dispatch(new Object[]{Byte.valueOf(resolver.getBuffer()[0]), Integer.valueOf(49)}, -1867130548, 1867130553, 49)).byteValue())}, 128528503, -128528503, (int) System.currentTimeMillis());
        }
        return (PinPadType) result;
    }

    public PinPadTypeResolver() {
        super(DependencyProvider.getDefault().provide());
    }

    @NotNull
    public final PinPadType getPinPadType() {
        return (PinPadType) dispatch(new Object[]{this}, -1307944863, 1307944863, System.identityHashCode(this));
    }
}
