/*
 * Implements negate, twice and add for a node that holds an x value, a y value and a zs array of
 * further values. All three public methods go through one static dispatch, whose selector sum
 * picks resolveFirst, resolveTintBlend or resolveSecond. Each resolve method first handles the
 * empty-node cases itself. Where arithmetic is needed, it obtains int[] scratch arrays from
 * Dispatcher2 and combines them with the nodes' BitVector word arrays through a fixed sequence of
 * Invoker and Dispatcher2 calls. It then wraps the results in a new instance built by the private
 * constructor. The static counters stateA and stateB are shared by every path and rewritten along
 * the way.
 */
package com.nordarex.tsdk.crypto;

public final class ViewNodeImpl extends KeyPair2.Base {

    // Counters rewritten by the branch predicates of every operation.
    private static int stateB;
    /**
     * Each path stores its counter sums modulo 128, and those values feed only parity tests and
     * later counter updates. Neither counter is ever passed to Invoker or Dispatcher2, so neither
     * reaches the coordinate arithmetic.
     */
    private static int stateA = 1;

    // Routes to an operation chosen by the sum of the first two selector arguments.
    public static Object dispatch(final Object[] array, final int n, final int n2, final int n3) {
        int n4 = ~n2;
        int n5 = ~(n3 | n2);
        // Expanding the bit terms, the two n3 pieces cancel and what remains is n + n2, so the
        // third argument never affects the route. For add, -1639110167 + 1639110169 gives 2, which
        // selects resolveSecond. If the sum overflows, it wraps in int arithmetic like any other
        // sum.
        final int n6 = n * -391 + n2 * -195 + (~(n4 | n) | n5) * -196 + (n2 | n) * 392 + (~(~n | n4) | n5) * 196;
        Object o;
        switch (n6) {
            // Any sum other than 1 or 2 lands here, including the 0 that twice produces.
            default: {
                o = resolveTintBlend(array);
                break;
            }
            case 1: {
                o = resolveFirst(array);
                break;
            }
            case 2: {
                o = resolveSecond(array);
                break;
            }
        }
        return o;
    }

    /**
     * array[0] must be a ViewNodeImpl, or the cast throws ClassCastException. array[1] only needs
     * to be a KeyPair2.
     */
    private static Object resolveSecond(final Object[] array) {
        final KeyPair2 viewNode = (ViewNodeImpl) array[0];
        final KeyPair2 viewNode2 = (KeyPair2) array[1];
        // (n | -1) << 1 is -2, and subtracting ~n adds n + 1, so n2 is n - 1. That makes stateA
        // equal to (stateB + 19) % 128, for example 19 when stateB is 0.
        int n = ViewNodeImpl.stateB + 20;
        int n2 = ((n | 0xffffffff) << 1) - ~n;
        ViewNodeImpl.stateA = n2 % 128;
        int n3 = n2 % 2;
        // When the receiver's isInfinity() is true, this whole block is skipped and the argument
        // is returned unchanged at the end.
        if ((viewNode.isInfinity() ? 43 : 64) != 43) {
            // When the argument's isInfinity() is true, the receiver is the result, returned as
            // the same object rather than a new one.
            if ((viewNode2.isInfinity() ? 0 : 1) != 1) {
                int stateB1 = ViewNodeImpl.stateB;
                int n4 = stateB1 + 63;
                ViewNodeImpl.stateA = n4 % 128;
                int n5 = n4 % 2;
                // (a & b) + (a | b) equals a + b, so n6 is stateB1 + 106, and the next line
                // subtracts one from it.
                int n6 = (stateB1 & 0x6a) + (stateB1 | 0x6a);
                int n7 = (n6 & ~0) + (n6 | 0xffffffff);
                ViewNodeImpl.stateA = n7 % 128;
                int n8 = n7 % 2;
                return viewNode;
            }
            // This check compares references, not equals(). Only the very same object takes the
            // twice route; an equal but distinct node goes through the general computation.
            if ((viewNode == viewNode2 ? 19 : 21) != 21) {
                int n4 = ViewNodeImpl.stateA + 114 - 1;
                ViewNodeImpl.stateB = n4 % 128;
                int n5 = n4 % 2 != 0 ? 0 : 1;
                final KeyPair2 nextNode = viewNode.twice();
                if (n5 != 1) {
                    try {
                        int n6 = 52 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return nextNode;
            }
            // The receiver's coordinates are read straight from its fields, while the argument's
            // go through accessors. The argument may therefore be any KeyPair2, as long as its raw
            // coordinates and first z value are BitVector instances; any other type fails these
            // casts with ClassCastException.
            final Context2 group = viewNode.getCurve();
            final BitVector bitVector = (BitVector) viewNode.x;
            final BitVector bitVector2 = (BitVector) viewNode.y;
            final BitVector bitVector3 = (BitVector) viewNode2.getRawXCoord();
            final BitVector bitVector4 = (BitVector) viewNode2.getRawYCoord();
            final BitVector bitVector5 = (BitVector) viewNode.zs[0];
            final BitVector bitVector6 = (BitVector) viewNode2.getZCoord(0);
            // Four scratch arrays are obtained before any branching. array2 comes from a different
            // selector pair than array3 to array5. The Invoker.dispatch calls below discard their
            // return values, so their effects reach later steps only through the arrays they are
            // given.
            final int[] array2 = (int[]) Dispatcher2.dispatch(new Object[0], 902126304, -902126272,
                    (int) System.currentTimeMillis());
            final int[] array3 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            final int[] array4 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            final int[] array5 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            final boolean isSet = bitVector5.isOne();
            int[] array6;
            int[] array7;
            // When the receiver's third value reports isOne, the argument's first two bit arrays
            // are used as they are. Otherwise they are first combined with values derived from the
            // receiver's third value.
            if ((isSet ? 92 : 16) != 92) {
                // These four calls share array4: it is the final array of every call and, in the
                // last three, also an input, while array3 is the final array of the second call.
                // Reordering the calls therefore changes what array3 and array4 hold when they
                // become array7 and array6.
                Invoker.dispatch(new Object[] { bitVector5.words, array4 }, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array4, bitVector3.words, array3 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array4, bitVector5.words, array4 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array4, bitVector4.words, array4 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                int stateA1 = ViewNodeImpl.stateA;
                int n4 = (stateA1 & ~0x2b | ~stateA1 & 0x2b) + ((stateA1 & 0x2b) << 1);
                ViewNodeImpl.stateB = n4 % 128;
                int n5 = n4 % 2;
                array6 = array4;
                array7 = array3;
            } else {
                int stateB1 = ViewNodeImpl.stateB;
                int n4 = stateB1 ^ 0x7d;
                int n5 = -(-((stateB1 & 0x7d) << 1));
                int n6 = (n4 & n5) + (n4 | n5);
                ViewNodeImpl.stateA = n6 % 128;
                if ((n6 % 2 == 0 ? 0 : 1) != 1) {
                    // In this branch, array7 and array6 alias the argument's own word arrays
                    // rather than copies, so writing into them would alter the argument. Later
                    // steps pass them only as the second array of a call.
                    array7 = bitVector3.words;
                    array6 = bitVector4.words;
                    try {
                        int n7 = 0 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    array7 = bitVector3.words;
                    array6 = bitVector4.words;
                }
                stateB1 += 70;
                // ((x | -1) << 1) - ~x again reduces to x - 1, so n7 is stateB1 + 69 here.
                int n7 = ((stateB1 | 0xffffffff) << 1) - ~stateB1;
                ViewNodeImpl.stateA = n7 % 128;
                int n8 = n7 % 2;
            }
            final boolean isSet2 = bitVector6.isOne();
            int[] array8;
            int[] array9;
            // The same choice is made for the argument's third value. When isOne() is true, the
            // receiver's x and y word arrays are used directly as array8 and array9. Otherwise
            // they are first combined with values derived from the argument's third value, into
            // array2 and array5.
            if ((isSet2 ? 1 : 0) != 0) {
                int stateB2 = ViewNodeImpl.stateB;
                int n4 = stateB2 & 0x3d;
                int n5 = ((stateB2 ^ 0x3d | n4) << 1) - ~-((stateB2 | 0x3d) & ~n4) - 1;
                ViewNodeImpl.stateA = n5 % 128;
                int n6 = n5 % 2;
                // Here array8 and array9 alias the receiver's own x and y word arrays. Later they
                // only appear ahead of the final array of a call, so the receiver's arrays are
                // never in the final position.
                array8 = bitVector.words;
                array9 = bitVector2.words;
                // Computed but unused.
                int hash = System.identityHashCode(viewNode);
                int n7 = hash & 0;
                int n8 = ~(hash & ~0) & (hash | 0xffffffff) & ~0;
                int n9 = n7 ^ n8 | n7 & n8;
                int n10 = 0x5efa342a & ~n9 | n9 & 0xa105cbd5;
                int n11 = 0x5efa342a & n9;
                int n12 = n10 ^ n11 | n11 & n10;
                int n13 = n12 & 0;
                int n14 = (n12 | 0xffffffff) & ~(n12 & ~0) & ~0;
                int n15 = n14 & n13 | n13 ^ n14;
                int n16 = 0x210180c1 & n15;
                int n17 = (~n16 & (n15 | 0x210180c1) | n16) * 446;
                int n18 = -(~n17 & ~0 | n17 & 0);
                int n19 = ((0xa71437a2 | n18) << 1) - (n18 ^ 0xa71437a2);
                int n20 = ((n19 | 0xffffffff) << 1) - ~n19;
                int n21 = hash & 0x7ffbb4eb | 0x7ffbb4eb ^ hash;
                int n22 = (n21 | 0xffffffff) & ~(n21 & ~0);
                int n23 = 0x54083020 & n22;
                int n24 = ((n22 | 0x54083020) & ~n23 | n23) * 446;
                int n25 = (n20 & n24) + (n20 | n24);
                int n26 = (n25 & 0x809e503f) + (0x809e503f | n25) - 0 - 1;
                int hash2 = System.identityHashCode(viewNode);
                int n27 = hash2 & ~0;
                int n28 = ~hash2;
                int n29 = (n27 | n28) & (n27 & 0 | ~n27 & ~0) | 0xab79ea60;
                int n30 = n29 & 0 | (n29 | 0xffffffff) & ~(n29 & ~0) & ~0;
                int n31 = 0x840118 & n30;
                int n32 = (n30 | 0x840118) & ~n31;
                int n33 = n31 & n32 | n32 ^ n31;
                int n34 = hash2 & 0;
                int n35 = (hash2 & 0 | n28 & ~0) & ~0;
                int n36 = n34 & n35 | n34 ^ n35;
                int n37 = 0x7f5214a7 & ~n36 | n36 & 0x80adeb58;
                int n38 = 0x7f5214a7 & n36;
                int n39 = n37 ^ n38 | n38 & n37;
                int n40 = ~n39 & ~0 | n39 & 0;
                int n41 = n33 & n40;
                int n42 = ~n41 & (n33 | n40);
                int n43 = 0xd4afffdf ^ hash2;
                int n44 = 0xd4afffdf & hash2;
                int n45 = n44 & n43 | n43 ^ n44;
                int n46 = n45 & ~0;
                int n47 = -(-((n42 & n41 | n42 ^ n41 | (~n45 | n46) & ~n46) * -84));
                int n48 = (0xca445203 ^ n47) + ((n47 & 0xca445203) << 1);
                int n49 = 0x7f5214a7 ^ hash2 | 0x7f5214a7 & hash2;
                int n50 = (n49 | 0xffffffff) & ~(n49 & ~0);
                int n51 = ~n50 & 0x5486159f | n50 & 0xab79ea60;
                int n52 = n50 & 0x5486159f;
                int n53 = n52 & n51 | n51 ^ n52;
                int n54 = hash2 & 0 | n35;
                int n55 = n54 & 0x80adeb58 | (n54 & 0x7f5214a7 | 0x80adeb58 & ~n54);
                int n56 = (n55 | 0xffffffff) & ~(n55 & ~0);
                int n57 = n53 & n56;
                int n58 = ((n53 | n56) & ~n57 | n57) * -84;
                int n59 = n48 & n58;
                int n60 = -(-(n58 ^ n48 | n59));
                int n61 = n28 ^ 0x80adeb58 | n28 & 0x80adeb58;
                int n62 = n61 & 0;
                int n63 = (~n61 & ~0 | n61 & 0) & ~0;
                int n64 = n63 & n62 | n62 ^ n63;
                int n65 = n64 & 0x2b500020;
                int n66 = ((n64 | 0x2b500020) & ~n65 | n65) * 84;
                int n67 = ((n59 | n60) << 1) - (n60 ^ n59) - (~n66 & ~0 | n66 & 0);
                int n68 = ~n67 + ((n67 & ~0) << 1);
            } else {
                // This mirrors the staging in the receiver-side branch, with the roles swapped.
                // array5 starts from the argument's third value and is combined with the
                // receiver's x words into array2. It is then combined in place with the argument's
                // third value and with the receiver's y words.
                Invoker.dispatch(new Object[] { bitVector6.words, array5 }, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array5, bitVector.words, array2 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array5, bitVector6.words, array5 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array5, bitVector2.words, array5 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                int stateA2 = ViewNodeImpl.stateA;
                int n4 = stateA2 ^ 0x23;
                int n5 = -(-((stateA2 & 0x23) << 1));
                int n6 = (n4 & n5) + (n5 | n4);
                ViewNodeImpl.stateB = n6 % 128;
                int n7 = n6 % 2;
                array9 = array5;
                array8 = array2;
            }
            final int[] array10 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            // The first call combines the two first-value arrays into array10, and the second
            // combines the two second-value arrays into array3. The second call must come after
            // the first: when the receiver's third value was not one, array7 is array3, and the
            // first call reads it.
            Invoker.dispatch(new Object[] { array8, array7, array10 }, -928843381, 928843398,
                    (int) System.currentTimeMillis());
            Invoker.dispatch(new Object[] { array9, array6, array3 }, -928843381, 928843398,
                    (int) System.currentTimeMillis());
            // When the test on array10 is false, the general computation below runs. When it is
            // true, control goes to the end of the block, where a second test on array3 decides
            // the result.
            if ((((Boolean) Dispatcher2.dispatch(new Object[] { array10 }, 547563742, -547563720,
                    (int) System.currentTimeMillis())).booleanValue() ? 60 : 79) != 60) {
                // array4 is reused as scratch from here on. In the branch where it held a staged
                // value, that value was already consumed, as array6, by the calls above.
                Invoker.dispatch(new Object[] { array10, array4 }, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                final int[] array11 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array4, array10, array11 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array4, array8, array4 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array11, array11 }, -1151205576, 1151205592,
                        (int) System.currentTimeMillis());
                Dispatcher2.dispatch(new Object[] { array9, array11, array2 }, 1049618360, -1049618358,
                        (int) System.currentTimeMillis());
                // The integer returned for array4, array4 and array11 is passed back to the next
                // call twice: once inside the argument array and once as its final selector
                // argument.
                final int intValue = ((Integer) Dispatcher2.dispatch(new Object[] { array4, array4, array11 },
                        848418688, -848418676, (int) System.currentTimeMillis())).intValue();
                Invoker.dispatch(new Object[] { Integer.valueOf(intValue), array11 }, -2039765045, 2039765053,
                        intValue);
                // bitVector7, bitVector8 and bitVector9 wrap array5, array11 and array10. The
                // calls that follow fill and adjust their words before they become the new node's
                // first, second and third values.
                final BitVector bitVector7 = new BitVector(array5);
                Invoker.dispatch(new Object[] { array3, bitVector7.words }, 1389951036, -1389951027,
                        (int) System.currentTimeMillis());
                final int[] array12 = bitVector7.words;
                Invoker.dispatch(new Object[] { array12, array11, array12 }, -928843381, 928843398,
                        (int) System.currentTimeMillis());
                final BitVector bitVector8 = new BitVector(array11);
                Invoker.dispatch(new Object[] { array4, bitVector7.words, bitVector8.words }, -928843381, 928843398,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { bitVector8.words, array3, array2 }, -1878600840, 1878600852,
                        (int) System.currentTimeMillis());
                Invoker.dispatch(new Object[] { array2, bitVector8.words }, 1489091624, -1489091618,
                        (int) System.currentTimeMillis());
                final BitVector bitVector9 = new BitVector(array10);
                int n4 = 55;
                // The new third value is adjusted only for a side whose third value is not one:
                // once with the receiver's words, once with the argument's. When both are one, it
                // is used as it stands.
                if ((!isSet ? 48 : 99) != 99) {
                    int stateA3 = ViewNodeImpl.stateA;
                    int n5 = (stateA3 | 0x37) << 1;
                    int n6 = -(stateA3 ^ 0x37);
                    int n7 = ((n5 | n6) << 1) - (n6 ^ n5);
                    ViewNodeImpl.stateB = n7 % 128;
                    int n8 = n7 % 2;
                    final int[] array13 = bitVector9.words;
                    Invoker.dispatch(new Object[] { array13, bitVector5.words, array13 }, 237696436, -237696422,
                            (int) System.currentTimeMillis());
                    int n9 = ViewNodeImpl.stateA + 76;
                    int n10 = ~n9 + ((n9 & ~0) << 1);
                    ViewNodeImpl.stateB = n10 % 128;
                    int n11 = n10 % 2;
                }
                if ((!isSet2 ? 31 : 12) == 31) {
                    int stateA4 = ViewNodeImpl.stateA;
                    int n5 = ((stateA4 | 0x6c) << 1) - (stateA4 ^ 0x6c) - 1;
                    ViewNodeImpl.stateB = n5 % 128;
                    int n6 = n5 % 2;
                    final int[] array13 = bitVector9.words;
                    Invoker.dispatch(new Object[] { array13, bitVector6.words, array13 }, 237696436, -237696422,
                            (int) System.currentTimeMillis());
                    int stateB3 = ViewNodeImpl.stateB;
                    int n7 = ((stateB3 | 0x15) << 1) - (stateB3 ^ 0x15);
                    ViewNodeImpl.stateA = n7 % 128;
                    int n8 = n7 % 2;
                }
                final Value[] values = { bitVector9 };
                // The new node is built from the receiver's group; the argument's group is never
                // read anywhere in this method.
                final ViewNodeImpl viewNodeImpl = new ViewNodeImpl(group, bitVector7, bitVector8, values);
                int n5 = ViewNodeImpl.stateB + 77;
                ViewNodeImpl.stateA = n5 % 128;
                if ((n5 % 2 == 0 ? 72 : n4) != 72) {
                    return viewNodeImpl;
                }
                try {
                    int n6 = 46 / 0;
                    return viewNodeImpl;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // This point is reached only when the test on array10 returned true.
            int stateA5 = ViewNodeImpl.stateA;
            int n4 = stateA5 & 0x2b;
            int n5 = n4 + (stateA5 ^ 0x2b | n4);
            ViewNodeImpl.stateB = n5 % 128;
            if ((n5 % 2 != 0 ? 15 : 11) != 15) {
                // If array3 also passes the check, the result equals the receiver's twice
                // result. Otherwise it is the group's empty node.
                if ((((Boolean) Dispatcher2.dispatch(new Object[] { array3 }, 547563742, -547563720,
                        (int) System.currentTimeMillis())).booleanValue() ? 1 : 0) != 0) {
                    final KeyPair2 nextNode = viewNode.twice();
                    int stateB4 = ViewNodeImpl.stateB;
                    int n6 = (stateB4 | 0x21) << 1;
                    int n7 = -(~stateB4 & 0x21 | stateB4 & ~0x21);
                    int n8 = (n6 ^ n7) + ((n7 & n6) << 1);
                    ViewNodeImpl.stateA = n8 % 128;
                    int n9 = n8 % 2;
                    return nextNode;
                }
                final KeyPair2 emptyNode = group.getInfinity();
                int stateB4 = ViewNodeImpl.stateB;
                int n6 = (stateB4 & ~0x29 | ~stateB4 & 0x29) + ((stateB4 & 0x29) << 1);
                ViewNodeImpl.stateA = n6 % 128;
                int n7 = n6 % 2;
                return emptyNode;
            }
            ((Boolean) Dispatcher2.dispatch(new Object[] { array3 }, 547563742, -547563720,
                    (int) System.currentTimeMillis())).booleanValue();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // This point is reached only when the receiver's isInfinity() is true, and the argument is
        // returned as it came in.
        int stateB5 = ViewNodeImpl.stateB;
        int n4 = stateB5 + 27 - 1;
        int n5 = ((n4 | 0xffffffff) << 1) - ~n4;
        ViewNodeImpl.stateA = n5 % 128;
        int n6 = n5 % 2;
        // (a ^ b) + ((a & b) << 1) is a + b, so stateA becomes (stateB5 + 109) % 128, for example
        // 109 for a counter of 0. This overwrites the value stored two lines earlier.
        int n7 = (stateB5 ^ 0x6d) + ((stateB5 & 0x6d) << 1);
        ViewNodeImpl.stateA = n7 % 128;
        int n8 = n7 % 2;
        return viewNode2;
    }

    /**
     * Produces negate()'s result. An empty receiver is returned as itself. Any other receiver
     * yields a new node with the same group and x value, a negated y value, and the receiver's zs
     * elements in a new array.
     */
    private static Object resolveFirst(final Object[] array) {
        int n0 = 0;
        final KeyPair2 viewNode = (ViewNodeImpl) array[0];
        // stateB becomes (stateA + 93) % 128, and the parity of that sum selects which of the two
        // isInfinity() checks below runs.
        int n = ViewNodeImpl.stateA + 94 - 1;
        ViewNodeImpl.stateB = n % 128;
        build: {
            if ((n % 2 != 0 ? 2 : 9) != 2) {
                if ((viewNode.isInfinity() ? 18 : 79) == 18) {
                    break build;
                }
            } else {
                final boolean empty = viewNode.isInfinity();
                int n2;
                try {
                    int n3 = 96 / 0;
                    n2 = empty ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (n2 == 1) {
                    break build;
                }
            }
            // viewNode.curve is read directly here, where the other paths call getCurve(). The zs
            // array goes through the private constructor, which copies it, so the result holds the
            // same elements but never the receiver's array object.
            final ViewNodeImpl viewNodeImpl = new ViewNodeImpl(viewNode.curve, viewNode.x,
                    viewNode.y.negate(), viewNode.zs);
            int n2 = ViewNodeImpl.stateB + 14 - 1;
            ViewNodeImpl.stateA = n2 % 128;
            int n3 = n2 % 2;
            return viewNodeImpl;
        }
        // An empty receiver ends here and is returned as the same object.
        int stateB = ViewNodeImpl.stateB;
        int n2 = stateB & 0x6f;
        // The masked terms reduce to (stateB ^ 0x6f) + 2 * (stateB & 0x6f), which is stateB + 111.
        int n3 = (~n2 & (stateB | 0x6f)) - ~(n2 << 1) - 1;
        ViewNodeImpl.stateA = n3 % 128;
        if ((n3 % 2 == 0 ? 1 : 0) != 0) {
            try {
                int n4 = 99 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        stateB += 38;
        // ~x + (x << 1) is x - 1, so n4 is the original stateB plus 37.
        int n4 = ~stateB + ((stateB & ~0) << 1);
        ViewNodeImpl.stateA = n4 % 128;
        if ((n4 % 2 != 0 ? 1 : n0) == 1) {
            return viewNode;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Produces twice()'s result, the default route. An empty receiver comes back as itself, and a
     * receiver whose y value isZero() yields the group's empty node. Any other receiver gets a new
     * node whose three values are computed from its x, y and zs[0] through the calls below.
     */
    private static Object resolveTintBlend(final Object[] array) {
        int n0 = 0;
        // This autoboxed zero is passed inside the argument arrays of two Dispatcher2 calls
        // further down.
        Integer zero = 0;
        final KeyPair2 viewNode = (ViewNodeImpl) array[0];
        final int stateA = ViewNodeImpl.stateA;
        final int n = (((stateA ^ 99) | (stateA & 99)) << 1) - ~-(~stateA & 99 | stateA & 0xFFFFFF9C) - 1;
        ViewNodeImpl.stateB = n % 128;
        int n2 = n % 2;
        // An empty receiver is returned as the same object.
        if ((viewNode.isInfinity() ? 92 : 7) != 7) {
            final int stateB = ViewNodeImpl.stateB;
            int n3 = stateB & 0x37;
            int n4 = ((stateB | 0x37) & ~n3) - ~(n3 << 1) - 1;
            int n5 = n4 % 128;
            ViewNodeImpl.stateA = n5;
            int n6 = n4 % 2;
            int n7 = n5 & 0x1b;
            int n8 = (n5 ^ 0x1b | n7) << 1;
            int n9 = -((n5 | 0x1b) & ~n7);
            int n10 = ((n8 | n9) << 1) - (n8 ^ n9);
            ViewNodeImpl.stateB = n10 % 128;
            int n11 = n10 % 2;
            return viewNode;
        }
        // Only the receiver is involved, so its group supplies both the empty node and the group
        // of the new node.
        final Context2 group = viewNode.getCurve();
        final BitVector bitVector = (BitVector) viewNode.y;
        // When the second value's isZero() returns true, no arithmetic is done and the group's
        // empty node is returned.
        if ((bitVector.isZero() ? 0 : 1) != 1) {
            int n3 = ViewNodeImpl.stateA + 16 - 1;
            ViewNodeImpl.stateB = n3 % 128;
            int n4 = n3 % 2;
            final KeyPair2 emptyNode = group.getInfinity();
            int n5 = ViewNodeImpl.stateA + 40;
            int n6 = ((n5 | 0xffffffff) << 1) - ~n5;
            ViewNodeImpl.stateB = n6 % 128;
            if ((n6 % 2 != 0 ? 1 : n0) == 0) {
                return emptyNode;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        final BitVector bitVector2 = (BitVector) viewNode.x;
        final BitVector bitVector3 = (BitVector) viewNode.zs[0];
        // Four scratch arrays come from the same selector pair. array4 is filled from the y words
        // and array5 from array4, so array5 depends on these two calls running in this order.
        final int[] array2 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        final int[] array3 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        final int[] array4 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[] { bitVector.words, array4 }, 1389951036, -1389951027,
                (int) System.currentTimeMillis());
        final int[] array5 = (int[]) Dispatcher2.dispatch(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[] { array4, array5 }, 1389951036, -1389951027, (int) System.currentTimeMillis());
        // When zs[0] reports isOne(), bits aliases its own word array. Otherwise bits is array3,
        // staged from those words.
        final boolean isSet = bitVector3.isOne();
        int[] bits = bitVector3.words;
        if ((!isSet ? 0 : 1) != 1) {
            final int stateB1 = ViewNodeImpl.stateB;
            int n3 = ((stateB1 ^ 0x77 | stateB1 & 0x77) << 1) - (stateB1 & ~0x77 | ~stateB1 & 0x77);
            ViewNodeImpl.stateA = n3 % 128;
            int n4 = n3 % 2;
            Invoker.dispatch(new Object[] { bits, array3 }, 1389951036, -1389951027, (int) System.currentTimeMillis());
            final int stateA1 = ViewNodeImpl.stateA;
            int n5 = stateA1 & 0x13;
            int n6 = -(-(stateA1 ^ 0x13 | n5));
            int n7 = ((n5 | n6) << 1) - (n6 ^ n5);
            ViewNodeImpl.stateB = n7 % 128;
            int n8 = n7 % 2;
            bits = array3;
        }
        // Both calls read the x words and bits. When bits is array3, the second call has the same
        // array as input and final array, so it must run after the first, which reads bits before
        // that overwrite.
        Invoker.dispatch(new Object[] { bitVector2.words, bits, array2 }, -928843381, 928843398,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[] { bitVector2.words, bits, array3 }, -845287781, 845287791,
                (int) System.currentTimeMillis());
        Invoker.dispatch(new Object[] { array3, array2, array3 }, 237696436, -237696422,
                (int) System.currentTimeMillis());
        // As in resolveSecond, the returned integer is fed back both as an argument and as the
        // final selector argument of the next call.
        final int intValue = ((Integer) Dispatcher2.dispatch(new Object[] { array3, array3, array3 }, 848418688,
                -848418676, (int) System.currentTimeMillis())).intValue();
        Invoker.dispatch(new Object[] { Integer.valueOf(intValue), array3 }, -2039765045, 2039765053, intValue);
        Invoker.dispatch(new Object[] { array4, bitVector2.words, array4 }, 237696436, -237696422,
                (int) System.currentTimeMillis());
        // Each of these two calls, with the literal 6 and the boxed zero, returns an integer. That
        // integer is then passed back together with the array it concerns: array4 for the first
        // call, array2 for the second.
        final int intValue2 = ((Integer) Dispatcher2.dispatch(new Object[] { Integer.valueOf(6), array4, zero },
                192775584, -192775578, 6)).intValue();
        Invoker.dispatch(new Object[] { Integer.valueOf(intValue2), array4 }, -2039765045, 2039765053, intValue2);
        final int intValue3 = ((Integer) Dispatcher2.dispatch(new Object[] { Integer.valueOf(6), array5, zero, array2 },
                1073866653, -1073866639, 6)).intValue();
        Invoker.dispatch(new Object[] { Integer.valueOf(intValue3), array2 }, -2039765045, 2039765053, intValue3);
        // bitVector4, bitVector5 and bitVector6 wrap array5, array4 and array3, and become the new
        // node's first, second and third values.
        final BitVector bitVector4 = new BitVector(array5);
        Invoker.dispatch(new Object[] { array3, bitVector4.words }, 1389951036, -1389951027,
                (int) System.currentTimeMillis());
        final int[] bits2 = bitVector4.words;
        Invoker.dispatch(new Object[] { bits2, array4, bits2 }, -928843381, 928843398, (int) System.currentTimeMillis());
        final int[] bits3 = bitVector4.words;
        Invoker.dispatch(new Object[] { bits3, array4, bits3 }, -928843381, 928843398, (int) System.currentTimeMillis());
        final BitVector bitVector5 = new BitVector(array4);
        Invoker.dispatch(new Object[] { array4, bitVector4.words, bitVector5.words }, -928843381, 928843398,
                (int) System.currentTimeMillis());
        final int[] bits4 = bitVector5.words;
        Invoker.dispatch(new Object[] { bits4, array3, bits4 }, 237696436, -237696422, (int) System.currentTimeMillis());
        final int[] bits5 = bitVector5.words;
        Invoker.dispatch(new Object[] { bits5, array2, bits5 }, -928843381, 928843398, (int) System.currentTimeMillis());
        final BitVector bitVector6 = new BitVector(array3);
        // The y words are combined with bitVector6's words here, before the receiver's third value
        // is folded into bitVector6 below.
        Invoker.dispatch(new Object[] { bitVector.words, bitVector6.words }, -1729860693, 1729860704,
                (int) System.currentTimeMillis());
        // The new third value is combined with the receiver's zs[0] words only when zs[0] is not
        // one; when it is one, bitVector6 is used as built.
        if ((!isSet ? 55 : 43) == 55) {
            final int stateB2 = ViewNodeImpl.stateB;
            int n3 = stateB2 & 0x2f;
            int n4 = stateB2 ^ 0x2f | n3;
            int n5 = ((n3 | n4) << 1) - (n4 ^ n3);
            ViewNodeImpl.stateA = n5 % 128;
            if ((n5 % 2 == 0 ? 1 : 0) != 0) {
                final int[] bits6 = bitVector6.words;
                Invoker.dispatch(new Object[] { bits6, bitVector3.words, bits6 }, 237696436, -237696422,
                        (int) System.currentTimeMillis());
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            final int[] bits6 = bitVector6.words;
            Invoker.dispatch(new Object[] { bits6, bitVector3.words, bits6 }, 237696436, -237696422,
                    (int) System.currentTimeMillis());
            int n6 = ViewNodeImpl.stateA + 126 - 1;
            ViewNodeImpl.stateB = n6 % 128;
            int n7 = n6 % 2;
        }
        // The new node takes the receiver's group and a single-element third-value array, which
        // the private constructor copies into an AsnPublicKey array.
        final ViewNodeImpl viewNodeImpl = new ViewNodeImpl(group, bitVector4, bitVector5, new Value[] { bitVector6 });
        int n3 = ViewNodeImpl.stateB + 99 - 1;
        int n4 = (n3 & ~0) + (n3 | 0xffffffff);
        ViewNodeImpl.stateA = n4 % 128;
        int n5 = n4 % 2;
        return viewNodeImpl;
    }

    @Override
    public final KeyPair2 negate() {
        // -940439456 + 940439457 is 1, which dispatch routes to resolveFirst. The identity hash
        // only fills the third selector slot, which cancels out of the sum.
        return (KeyPair2) dispatch(new Object[] { this }, -940439456, 940439457, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        // The two selectors sum to 0, which falls to the default case and so to resolveTintBlend.
        return (KeyPair2) dispatch(new Object[] { this }, -1496402266, 1496402266, System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(final KeyPair2 viewNode) {
        // The selectors sum to 2, which routes to resolveSecond with this node first and the
        // argument second. The argument may be any KeyPair2 whose coordinates are BitVector
        // instances.
        return (KeyPair2) dispatch(new Object[] { this, viewNode }, -1639110167, 1639110169,
                System.identityHashCode(this));
    }

    /**
     * Each Value must also be an AsnPublicKey. The two casts throw ClassCastException otherwise,
     * and Arrays.copyOf with an AsnPublicKey[] type throws ArrayStoreException for any element
     * that is not one. Because of the copy, the node receives a fresh array rather than the
     * caller's.
     */
    private ViewNodeImpl(final Context2 nodeGroup, final Value value, final Value value2, final Value[] array) {
        super(nodeGroup, (AsnPublicKey) value, (AsnPublicKey) value2, java.util.Arrays.copyOf(array, array.length, AsnPublicKey[].class));
    }

    /**
     * Used where no third values are supplied; only the two casts apply here.
     */
    ViewNodeImpl(final Context2 nodeGroup, final Value value, final Value value2) {
        super(nodeGroup, (AsnPublicKey) value, (AsnPublicKey) value2);
    }
}
