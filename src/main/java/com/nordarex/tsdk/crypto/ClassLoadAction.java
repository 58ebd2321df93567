package com.nordarex.tsdk.crypto;

import java.security.PrivilegedAction;

/**
 * A PrivilegedAction that resolves a class by name. run() wraps the instance in a one-element
 * array and passes it to runAction, which hands the array to loadNamed. loadNamed derives a branch
 * value from the instance's identity hash and calls Class.forName on the stored name, returning
 * null when that lookup throws an Exception. The name is set once by the constructor and read only
 * by loadNamed.
 */
final class ClassLoadAction
    implements PrivilegedAction
{
    /**
     * Passed unchanged to Class.forName; set only by the constructor.
     */
    private String className;

    /**
     * Only args[0] is used; key, check and hash are ignored. args[0] must be a ClassLoadAction, or
     * the cast in loadNamed throws ClassCastException.
     */
    public static Object runAction(Object[] args, int key, int check, int hash)
    {
        return loadNamed(args);
    }

    // Loads the class named by the action in args[0]; the computed branch decides whether it is returned.
    private static Object loadNamed(Object[] args)
    {
        ClassLoadAction action = (ClassLoadAction) args[0];
        // Both sides of the comparison that picks the branch come from this identity hash and a
        // second read of it. Each is mixed with fixed constants through AND, OR, XOR, shifts and
        // multiplications in int arithmetic, which wraps silently on overflow.
        int hash = System.identityHashCode(action);
        int t0 = 0xc624e8f5 & hash;
        int t1 = ~hash;
        int t2 = -~-(-((t0 | ~t0 & (0xc624e8f5 | hash)) * -859));
        int t3 = ((0x6d40c420 | t2) << 1) - (t2 ^ 0x6d40c420) - 1;
        int t4 = hash & 0;
        int t5 = (hash & 0 | t1 & ~0) & ~0;
        int t6 = t4 & t5 | t4 ^ t5;
        int t7 = t6 ^ 0xc624e8f5;
        int t8 = 0xc624e8f5 & t6;
        int t9 = t8 & t7 | t7 ^ t8;
        int t10 = t9 & 0;
        int t11 = (t9 | 0xffffffff) & ~(t9 & ~0) & ~0;
        int t12 = t11 & t10 | t10 ^ t11;
        int t13 = 0x79dfb7fb & hash;
        int t14 = (0x79dfb7fb | hash) & ~t13;
        int t15 = t14 & t13 | t14 ^ t13;
        int t16 = t15 & ~0;
        int t17 = (t15 | 0xffffffff) & ((t16 | 0xffffffff) & ~(t16 & ~0));
        int t18 = -(-((t12 & t17 | t12 ^ t17) * 859));
        int t19 = ((t3 | t18) << 1) - (t18 ^ t3);
        int t20 = hash & ~0;
        int t21 = (t20 | t1) & ~t20;
        int t22 = ~t21 & 0x5117a5f1 | 0xaee85a0e & t21;
        int t23 = t21 & 0x5117a5f1;
        int t24 = t23 & t22 | t22 ^ t23;
        int t25 = t24 & 0;
        int t26 = (t24 | 0xffffffff) & ~(t24 & ~0) & ~0;
        int t27 = t26 & t25 | t25 ^ t26;
        int t28 = t27 ^ 0x28c8120a;
        int t29 = t27 & 0x28c8120a;
        int t30 = (t29 & t28 | t28 ^ t29) * 859;
        int t31 = ((t19 ^ t30 | t19 & t30) << 1) - ~-(t30 & ~t19 | ~t30 & t19) - 1;
        int hash2 = System.identityHashCode(action);
        int t32 = 0x373f515f ^ hash2 | 0x373f515f & hash2;
        int t33 = (t32 | 0xffffffff) & ~(t32 & ~0);
        int t34 = 0x8800ea0 ^ t33;
        int t35 = t33 & 0x8800ea0;
        int t36 = -(-((t35 & t34 | t34 ^ t35) * -280));
        int t37 = 0x15618002 & t36;
        int t38 = t36 ^ 0x15618002 | t37;
        int t39 = ((t37 | t38) << 1) - (t38 ^ t37);
        int t40 = 0x373f515f & hash2;
        int t41 = ~t40 & (0x373f515f | hash2);
        int t42 = ~hash2;
        int t43 = t40 & t41 | t41 ^ t40;
        int t44 = t43 & ~0;
        int t45 = (~t43 | t44) & (~(t44 & ~0) & (t44 | 0xffffffff));
        int t46 = 0x3f901fe5 & hash2;
        int t47 = ~t46 & (0x3f901fe5 | hash2);
        int t48 = ~(t46 & t47 | t47 ^ t46);
        int t49 = ~t48 & t45 | ~t45 & t48;
        int t50 = t45 & t48;
        int t51 = -(-((t50 & t49 | t49 ^ t50) * 140));
        int t52 = ((t39 | t51) << 1) - (t51 ^ t39);
        int t53 = 0x3fbf5fff & t42 | 0xc040a000 & hash2;
        int t54 = 0x3fbf5fff & hash2;
        int t55 = t54 & t53 | t53 ^ t54;
        int t56 = t55 & ~0;
        int t57 = (~t55 | t56) & (~(t56 & ~0) & (t56 | 0xffffffff));
        int t58 = (hash2 & 0 | t42 & ~0) & ~0 | hash2 & 0;
        int t59 = 0x373f515f & t58;
        int t60 = (t58 | 0x373f515f) & ~t59;
        int t61 = t60 & t59 | t60 ^ t59;
        int t62 = t61 & 0x3f901fe5 | ~t61 & 0xc06fe01a;
        int t63 = t61 & 0xc06fe01a;
        int t64 = t63 & t62 | t62 ^ t63;
        int t65 = t64 & 0;
        int t66 = (~t64 & ~0 | t64 & 0) & ~0;
        int t67 = t66 & t65 | t65 ^ t66;
        int t68 = t57 & t67;
        int t69 = (t67 | t57) & ~t68;
        int t70 = t69 & t68 | t69 ^ t68;
        int t71 = 0x3f901fe5 & t42;
        int t72 = ~t71 & (0x3f901fe5 | t42);
        int t73 = t71 & t72 | t72 ^ t71;
        int t74 = 0x373f515f & t73 | ~t73 & 0xc8c0aea0;
        int t75 = t73 & 0xc8c0aea0;
        int t76 = t74 & t75 | t74 ^ t75;
        int t77 = t76 & 0;
        int t78 = (~t76 & ~0 | t76 & 0) & ~0;
        int t79 = t78 & t77 | t77 ^ t78;
        int t80 = t70 & t79;
        int t81 = (t70 | t79) & ~t80;
        int t82 = (t81 & t80 | t81 ^ t80) * 140;
        // The right-hand side uses ((a | b) << 1) - (a ^ b), which equals a + b. For a = 3, b = 5
        // this gives 14 - 6 = 8. The branch is 53 when t31 is greater than that sum, and 76
        // otherwise.
        int branch = t31 <= ((t52 | t82) << 1) - (t82 ^ t52) ? 76 : 53;
        Class cl;
        try
        {
            if (branch == 53) {
                return Class.forName(action.className);
            }
            cl = Class.forName(action.className);
        }
        catch (Exception e)
        {
            // Any Exception from Class.forName maps to null, including ClassNotFoundException and
            // the NullPointerException for a null name. Errors such as ExceptionInInitializerError
            // are not Exceptions, so they propagate.
            return null;
        }
        try
        {
            try
            {
                int crash = 89 / 0;
                return cl;
            }
            catch (Exception e)
            {
            }
            return null;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    @Override
    public final Object run()
    {
        // The two constant arguments are ignored by runAction. Only the wrapped instance matters.
        return runAction(new Object[]{this}, 944328315, -944328315, System.identityHashCode(this));
    }

    ClassLoadAction(String name)
    {
        className = name;
    }
}
