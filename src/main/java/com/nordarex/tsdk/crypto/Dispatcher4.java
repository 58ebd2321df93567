/*
 * Stores a StringKeys reference from the constructor, hands the boolean flag to FlagHolder, and
 * returns the keys from keys() through the static dispatch method. dispatch ignores its key, mask
 * and seed and runs keysImpl. keysImpl updates the class-wide stepState and then evaluates an
 * arithmetic comparison built from the receiver's identity hash before returning the stored keys.
 */
package com.nordarex.tsdk.crypto;

public class Dispatcher4 extends FlagHolder {

    private static int stepCount;

    private static int stepState = 1;

    private StringKeys keys;

    public Dispatcher4(boolean flag, StringKeys keys) {
        super(flag);
        this.keys = keys;
    }

    public final StringKeys keys() {
        return (StringKeys) dispatch(new Object[]{this}, -533162870, 533162870, System.identityHashCode(this));
    }

    /**
     * None of the three int arguments is read; every call reaches keysImpl with args[0] cast to
     * Dispatcher4.
     */
    public static Object dispatch(Object[] args, int key, int mask, int seed) {
        return keysImpl(args);
    }

    private static Object keysImpl(Object[] args) {
        int zero = 0;
        Dispatcher4 self = (Dispatcher4) args[0];
        int count = Dispatcher4.stepCount;
        // t2 equals stepCount + 125, because the xor plus twice the and of two values is their
        // sum. stepState is therefore (stepCount + 125) % 128, which is 125 when stepCount is
        // still at its default 0.
        int t1 = count & 0x7d;
        int t2 = ((count | 0x7d) & ~t1) + (t1 << 1);
        stepState = t2 % 128;
        int t3 = t2 % 2;
        StringKeys keys = self.keys;
        // Check derived from the identity hash; the keys are returned only when it holds
        int firstHash = System.identityHashCode(self);
        int t4 = firstHash & ~0;
        int t5 = (~t4 & ~0 | t4 & 0) & (firstHash | 0xffffffff);
        int t6 = 0xfbfc6fdb ^ t5;
        int t7 = t5 & 0xfbfc6fdb;
        int t8 = t7 & t6 | t6 ^ t7;
        int t9 = t8 & 0;
        int t10 = ~t8 & ~0;
        int t11 = t10 & t9 | t9 ^ t10;
        int t12 = ~firstHash;
        int t13 = firstHash & 0 | (firstHash & 0 | t12 & ~0) & ~0;
        int t14 = t13 & 0xae3e2487;
        int t15 = (t13 | 0xae3e2487) & ~t14;
        int t16 = t15 & t14 | t15 ^ t14;
        int t17 = t16 & ~0;
        int t18 = (t11 & 0x19020 | t11 ^ 0x19020 | (t16 | 0xffffffff) & ((t17 | 0xffffffff) & ~(t17 & ~0))) * 464;
        int t19 = 0x3c6ea81b & t18;
        int t20 = t19 - ~-(-(t18 ^ 0x3c6ea81b | t19)) - 1;
        int t21 = firstHash & 0xae3e2487 | t12 & 0x51c1db78;
        int t22 = 0x51c1db78 & firstHash;
        int t23 = t21 & t22 | t21 ^ t22;
        int t24 = t23 ^ 0xfbfc6fdb;
        int t25 = t23 & 0xfbfc6fdb;
        int t26 = (t25 & t24 | t24 ^ t25) * -464;
        // t29 equals t20 + t26, and t40 later equals t29 + t37, since (x | y) * 2 - (x ^ y) and (x
        // ^ y) + (x & y) * 2 each equal x + y.
        int t27 = (t20 | t26) << 1;
        int t28 = -(t26 ^ t20);
        int t29 = (t27 ^ t28) + ((t28 & t27) << 1);
        int t30 = 0xae3e2487 & firstHash;
        int t31 = (firstHash | 0xae3e2487) & ~t30;
        int t32 = t31 & t30 | t31 ^ t30;
        int t33 = t32 & ~0;
        int t34 = (~t32 | t33) & (t33 & 0 | ~t33 & ~0);
        int t35 = ~t34 & 0x19020 | ~0x19020 & t34;
        int t36 = t34 & 0x19020;
        int t37 = (t36 & t35 | t35 ^ t36) * 464;
        int t38 = ~t37 & t29 | ~t29 & t37;
        int t39 = (t37 & t29) << 1;
        int t40 = ((t38 | t39) << 1) - (t39 ^ t38);
        // Both hash reads come from the same object, and an object's identity hash does not
        // change, so firstHash and secondHash hold the same value.
        int secondHash = System.identityHashCode(self);
        int t41 = ~secondHash;
        int t42 = 0xe6fded97 & t41;
        int t43 = (t41 | 0xe6fded97) & ~t42;
        int t44 = t43 & t42 | t43 ^ t42;
        int t45 = t44 & ~0;
        int t46 = (~t44 | t45) & (t45 & 0 | ~t45 & ~0);
        int t47 = 0xfd0b3f7f & secondHash | 0xfd0b3f7f ^ secondHash;
        int t48 = t47 & ~0;
        int t49 = (t47 | 0xffffffff) & (~t48 & ~0 | t48 & 0);
        int t50 = ~t49 & t46 | ~t46 & t49;
        int t51 = t46 & t49;
        int t52 = (t51 & t50 | t50 ^ t51) * -272;
        int t53 = 0x62fde596 & secondHash | 0x62fde596 ^ secondHash;
        int t54 = t53 & 0;
        int t55 = ~t53 & ~0;
        int t56 = t55 & t54 | t54 ^ t55;
        int t57 = 0x84000801 & t56;
        int t58 = (t56 | 0x84000801) & ~t57;
        int t59 = (~t52 & 0x4c5e6b97 | 0xb3a19468 & t52) - ~-(-((t52 & 0x4c5e6b97) << 1)) - 1
                + (t58 & t57 | t58 ^ t57) * -272;
        int t60 = secondHash & 0x9d021a69 | 0x9d021a69 ^ secondHash;
        int t61 = t60 & ~0;
        int t62 = (~t60 | t61) & (t61 & 0 | ~t61 & ~0);
        int t63 = 0x790b377e & t62;
        int t64 = (t62 | 0x790b377e) & ~t63;
        int t65 = (t64 & t63 | t64 ^ t63) * 272;
        int t66 = t59 & t65;
        // t66 + ((t65 ^ t59) | t66) equals (t59 & t65) + (t59 | t65), which is t59 + t65. The test
        // is therefore t40 <= t59 + t65 in int arithmetic.
        if ((t40 <= t66 + (t65 ^ t59 | t66) ? 1 : zero) == 1) {
            return keys;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
