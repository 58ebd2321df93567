/*
 * Negates, doubles and adds curve points whose coordinates are KeyValue word arrays, with one more
 * coordinate held in zs[0]. The public negate, twice and add overrides put the receiver, and for
 * add the other point, in an Object array and pass it to dispatch, which picks a private static
 * worker from three selector integers. Each worker first steps the two static counters, and the
 * parity of the new value chooses between two branches, one of which ends in a thrown exception.
 * Infinity inputs return early. Otherwise arithmetic runs through ArrayOps, ArgResolver and
 * IntArrayOps on freshly obtained int arrays, and a new AgreementParams is built from the results.
 */
package com.nordarex.tsdk.i;

import com.nordarex.tsdk.crypto.*;

public final class AgreementParams extends KeyPair2.Base {
    /**
     * Used by the workers to build results with an explicit array of extra coordinates; both
     * constructors forward their arguments to KeyPair2.Base unchanged.
     */
    private AgreementParams(Context2 nodeGroup, AsnPublicKey value1, AsnPublicKey value2, AsnPublicKey[] valueArray) { super(nodeGroup, value1, value2, valueArray); }
    /**
     * Package-visible form that takes no extra coordinate array.
     */
    AgreementParams(Context2 nodeGroup, AsnPublicKey value1, AsnPublicKey value2) { super(nodeGroup, value1, value2); }

    // State stepped on every branch to drive the opaque predicates below
    private static int counterA = 1, counterB = 0;

    // Picks the operation (0 = twice, 1 = add, 2 = negate) from the mixed selector arguments
    public static Object dispatch(Object[] stack, int opcode, int p1, int p2) {
        int n1 = ~p1, n2 = ~p2;
        int a = opcode * 677, b = p1 * (-675), c = (opcode | p2 | n1) * (-676), d = ((~(n1 | opcode)) | (~(n2 | opcode))) * 676 + (~(opcode | p1 | p2) | ((~(~opcode | n1)) | (~(n1 | n2)))) * 676;
        // The switch key is a fixed bitwise and arithmetic mix of opcode, p1 and p2. Key 1 runs
        // addPoint, key 2 runs negatePoint, and every other value, including unexpected ones,
        // falls through to twicePoint.
        switch (a + b + c + d) {
            case 1: return addPoint(stack);
            case 2: return negatePoint(stack);
            default: return twicePoint(stack);
        }
    }

    /**
     * Returns the negation of stack[0]: a new point with the same x and zs and y.negate(), or the
     * receiver itself when it is infinity.
     */
    private static Object negatePoint(Object[] stack) {
        int zero = 0;
        AgreementParams self = (AgreementParams) stack[0];
        int entryState = counterA;
        // This equals counterA + 41. While counterA still holds its initial 1, that gives 42,
        // which is even, so the marker is 86 and the first branch runs. An odd value (counterA
        // even) takes the second branch, where 69 / 0 throws ArithmeticException before marker is
        // set, and the catch rethrows it.
        int entryNext = (entryState ^ 0x29) + ((entryState & 0x29) << 1);
        counterB = entryNext % 128;
        nonEmpty: {
            if ((entryNext % 2 != 0 ? 47 : 86) != 47) {
                // Breaking out of the labelled block here means the point is infinity, so control
                // jumps to the code after the block.
                if ((self.isInfinity() ? 1 : 0) == 1) {
                    break nonEmpty;
                }
            } else {
                boolean empty = self.isInfinity();
                int marker;
                try {
                    int unused = 69 / 0;
                    marker = empty ? 41 : 25;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 41) {
                    break nonEmpty;
                }
            }
            // Reached only for a non-infinity receiver. The new point reuses self.curve, self.x
            // and self.zs and carries the negated y.
            AgreementParams negated = new AgreementParams(self.curve, self.x,
                    self.y.negate(), self.zs);
            int state = counterB;
            int next = (state & ~0x2f | ~state & 0x2f) + ((state & 0x2f) << 1);
            counterA = next % 128;
            int parity = next % 2;
            return negated;
        }
        // Infinity path: next is counterB + 73. From a counterB of 42 that is 115, which is odd,
        // so self is returned. An even value ends in throw null, which raises
        // NullPointerException.
        int state = counterB;
        int both = state & 0x49;
        int shifted = (state ^ 0x49 | both) << 1;
        int negPart = -((state | 0x49) & ~both);
        int next = (shifted ^ negPart) + ((negPart & shifted) << 1);
        counterA = next % 128;
        if ((next % 2 != 0 ? 1 : zero) != 0) {
            return self;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns stack[0] plus stack[1]. stack[0] must be an AgreementParams, while stack[1] only
     * needs to be a KeyPair2, read through its raw coordinate getters and getZCoord(0).
     */
    private static Object addPoint(Object[] stack) {
        AgreementParams self = (AgreementParams) stack[0];
        KeyPair2 other = (KeyPair2) stack[1];
        int entryState = counterA;
        // This equals counterA + 77; entryParity is computed but never used to pick a branch.
        int entryNext = (entryState & ~0x4d | ~entryState & 0x4d) + ((entryState & 0x4d) << 1);
        counterB = entryNext % 128;
        int entryParity = entryNext % 2;
        // The receiver is tested first, so when both nodes are empty the result is other.
        if ((self.isInfinity() ? 0 : 1) != 0) {
            // other is infinity, so self is returned unchanged after both counters are stepped
            // (counterB to counterA + 53, then counterA to that + 113).
            if ((other.isInfinity() ? 78 : 89) != 89) {
                int state = counterA;
                int next = ((state | 0x35) << 1) - (state ^ 0x35);
                int low = next % 128;
                counterB = low;
                int parity = next % 2;
                int next2 = (low & ~0x71 | ~low & 0x71) - ~-(-((low & 0x71) << 1)) - 1;
                counterA = next2 % 128;
                int parity2 = next2 % 2;
                return self;
            }
            // Identity, not equals, decides this. A distinct object with the same coordinates
            // still goes through the general addition below, and only the very same object is sent
            // to twice().
            if ((self == other ? 85 : 25) != 85) {
                Context2 group = self.getCurve();
                KeyValue la = (KeyValue) self.x;
                KeyValue ra = (KeyValue) self.y;
                KeyValue lb = (KeyValue) other.getRawXCoord();
                KeyValue rb = (KeyValue) other.getRawYCoord();
                KeyValue sa = (KeyValue) self.zs[0];
                KeyValue sb = (KeyValue) other.getZCoord(0);
                // Scratch arrays come from ArgResolver with an empty stack. key1 uses a different
                // selector from key2 to key4, while key5 and key6 are obtained later in the same
                // way as key2.
                int[] key1 = (int[]) ArgResolver.dispatch(new Object[0], 902126304, -902126272, (int) System.currentTimeMillis());
                int[] key2 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
                int[] key3 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
                int[] key4 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
                boolean saIsOne = sa.isOne();
                int[] firstB;
                int[] secondB;
                // When sa.isOne(), the scratch steps are skipped and firstB and secondB refer to
                // other's own word arrays.
                if ((saIsOne ? 1 : 0) != 0) {
                    int state = counterB;
                    int next = (state ^ 0x39) + ((state & 0x39) << 1);
                    counterA = next % 128;
                    // next is counterB + 57. An even value ends in throw null, so only an odd
                    // value reaches the assignments below.
                    if ((next % 2 == 0 ? 64 : 27) != 27) {
                        int[] unusedFirst = lb.words;
                        int[] unusedSecond = rb.words;
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    firstB = lb.words;
                    secondB = rb.words;
                } else {
                    // When sa is not one, key3 and key2 are worked from sa.words, lb.words and
                    // rb.words, with key3 passed as both input and output. The B-side inputs then
                    // become key2 and key3 instead of other's arrays.
                    ArrayOps.dispatch(new Object[] { sa.words, key3 }, 174268098, -174268083, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key3, lb.words, key2 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key3, sa.words, key3 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key3, rb.words, key3 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    int state = counterA;
                    int next = ((state ^ 0x19 | state & 0x19) << 1) - ~-(~state & 0x19 | state & ~0x19) - 1;
                    counterB = next % 128;
                    int parity = next % 2;
                    secondB = key3;
                    firstB = key2;
                }
                boolean sbIsOne = sb.isOne();
                int[] firstA;
                int[] secondA;
                // True when sb.isOne(). The A-side inputs are then self's own x and y word arrays,
                // mirroring the sa case above; otherwise key4 and key1 are worked from sb, la and
                // ra.
                if ((sbIsOne ? 0 : 1) != 1) {
                    int next = counterB + 46;
                    // ~next + 2 * next equals next - 1, so mixed is counterB + 45, and an even
                    // value ends in throw null.
                    int mixed = ~next + ((next & ~0) << 1);
                    int low = mixed % 128;
                    counterA = low;
                    if ((mixed % 2 == 0 ? 6 : 54) != 54) {
                        int[] unusedFirst = la.words;
                        int[] unusedSecond = ra.words;
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    firstA = la.words;
                    secondA = ra.words;
                    // These steps set counterB to counterA + 3 mod 128.
                    int both = low & 3;
                    int either = (low | 3) & ~both;
                    int doubled = -(-(both << 1));
                    int next2 = ((either | doubled) << 1) - (either ^ doubled);
                    counterB = next2 % 128;
                    int parity = next2 % 2;
                } else {
                    ArrayOps.dispatch(new Object[] { sb.words, key4 }, 174268098, -174268083, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key4, la.words, key1 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key4, sb.words, key4 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    ArrayOps.dispatch(new Object[] { key4, ra.words, key4 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    int state = counterB;
                    int next = (state & 0x11) + (state | 0x11);
                    counterA = next % 128;
                    int parity = next % 2;
                    secondA = key4;
                    firstA = key1;
                }
                int[] key5 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { firstA, firstB, key5 }, 1991316892, -1991316890, (int) System.currentTimeMillis());
                // key2 is the output here only after the previous call has already read it as
                // firstB, so the sa branch's value is used before it is replaced.
                ArrayOps.dispatch(new Object[] { secondA, secondB, key2 }, 1991316892, -1991316890, (int) System.currentTimeMillis());
                // When the Boolean test on key5 holds, no new point is built. The result is
                // self.twice() if the same test on key2 also holds, and the group's infinity point
                // otherwise.
                if ((((Boolean) ArgResolver.dispatch(new Object[] { key5 }, 547563742, -547563720,
                        (int) System.currentTimeMillis())).booleanValue() ? 0 : 1) != 1) {
                    int state = counterA;
                    int low = state & 1;
                    int high = -(-(state ^ 1 | low));
                    // next equals counterA + 1. Only an even value reaches the two outcomes; an
                    // odd one evaluates the key2 test and then throws NullPointerException.
                    int next = ((low | high) << 1) - (high ^ low);
                    counterB = next % 128;
                    if ((next % 2 != 0 ? 0 : 1) == 1) {
                        if ((((Boolean) ArgResolver.dispatch(new Object[] { key2 }, 547563742, -547563720,
                                (int) System.currentTimeMillis())).booleanValue() ? 1 : 0) != 0) {
                            // self.twice() runs twicePoint, which steps the counters itself, so
                            // state2 reflects that call. next2 is counterA + 43 and must be even
                            // for doubled to be returned.
                            KeyPair2 doubled = self.twice();
                            int state2 = counterA;
                            int next2 = ((state2 | 0x2b) << 1) - (state2 ^ 0x2b);
                            counterB = next2 % 128;
                            if ((next2 % 2 != 0 ? 72 : 82) == 82) {
                                return doubled;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // The key2 test failed, so the sum is the group's infinity point, and
                        // counterB becomes counterA + 115.
                        KeyPair2 empty = group.getInfinity();
                        int state2 = counterA;
                        int low2 = state2 & 0x73;
                        int high2 = -(-(state2 ^ 0x73 | low2));
                        int next2 = (low2 & high2) + (high2 | low2);
                        counterB = next2 % 128;
                        int parity = next2 % 2;
                        return empty;
                    }
                    ((Boolean) ArgResolver.dispatch(new Object[] { key2 }, 547563742, -547563720,
                            (int) System.currentTimeMillis())).booleanValue();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // From here on the key5 test failed, and the general sum is assembled from key3,
                // key5, key6, firstA, secondA, key1 and key2.
                ArrayOps.dispatch(new Object[] { key5, key3 }, 174268098, -174268083, (int) System.currentTimeMillis());
                int[] key6 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { key3, key5, key6 }, 557679964, -557679960, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { key3, firstA, key3 }, 557679964, -557679960, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { key6, key6 }, -2105769394, 2105769400, (int) System.currentTimeMillis());
                ArgResolver.dispatch(new Object[] { secondA, key6, key1 }, 1049618360, -1049618358, (int) System.currentTimeMillis());
                // The Integer returned here goes both into the stack and in as the last selector
                // argument of the next ArrayOps call, so that call's selection depends on it.
                int sum = ((Integer) ArgResolver.dispatch(new Object[] { key3, key3, key6 }, 848418688, -848418676,
                        (int) System.currentTimeMillis())).intValue();
                ArrayOps.dispatch(new Object[] { Integer.valueOf(sum), key6 }, -150220877, 150220885, sum);
                // temp, built from key4, becomes the first coordinate of the result, and temp2,
                // built from key6, becomes the second. Both are updated through their words arrays
                // before the point is built.
                KeyValue temp = new KeyValue(key4);
                ArrayOps.dispatch(new Object[] { key2, temp.words }, 174268098, -174268083, (int) System.currentTimeMillis());
                int[] tempWords = temp.words;
                ArrayOps.dispatch(new Object[] { tempWords, key6, tempWords }, 1991316892, -1991316890, (int) System.currentTimeMillis());
                KeyValue temp2 = new KeyValue(key6);
                ArrayOps.dispatch(new Object[] { key3, temp.words, temp2.words }, 1991316892, -1991316890, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { temp2.words, key2, key1 }, 1176721212, -1176721201, (int) System.currentTimeMillis());
                ArrayOps.dispatch(new Object[] { key1, temp2.words }, 1192160879, -1192160874, (int) System.currentTimeMillis());
                KeyValue temp3 = new KeyValue(key5);
                // When sa is not one, temp3 is combined in place with sa.words. counterA becomes
                // counterB + 117, and counterB then becomes counterA + 23.
                if ((!saIsOne ? 1 : 0) == 1) {
                    int state = counterB;
                    int both = state & 0x75;
                    int shifted = (state ^ 0x75 | both) << 1;
                    int negPart = -((state | 0x75) & ~both);
                    int next = ((shifted | negPart) << 1) - (negPart ^ shifted);
                    counterA = next % 128;
                    int parity = next % 2;
                    int[] temp3Words = temp3.words;
                    ArrayOps.dispatch(new Object[] { temp3Words, sa.words, temp3Words }, 557679964, -557679960, (int) System.currentTimeMillis());
                    int state2 = counterA;
                    int next2 = (state2 ^ 0x17) + ((state2 & 0x17) << 1);
                    counterB = next2 % 128;
                    int parity2 = next2 % 2;
                }
                // The same applies for sb: next is counterB + 93. An even value runs the sb step
                // and then throws, so only an odd value leaves this block normally.
                if ((!sbIsOne ? 1 : 0) != 0) {
                    int state = counterB;
                    int both = state & 0x5d;
                    int either = (state | 0x5d) & ~both;
                    int doubled = both << 1;
                    int next = (either ^ doubled) + ((either & doubled) << 1);
                    counterA = next % 128;
                    if ((next % 2 == 0 ? 1 : 0) != 0) {
                        int[] temp3Words = temp3.words;
                        ArrayOps.dispatch(new Object[] { temp3Words, sb.words, temp3Words }, 557679964, -557679960, (int) System.currentTimeMillis());
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int[] temp3Words = temp3.words;
                    ArrayOps.dispatch(new Object[] { temp3Words, sb.words, temp3Words }, 557679964, -557679960, (int) System.currentTimeMillis());
                }
                // The result has self's group, temp and temp2 as its first two coordinates, and
                // temp3 as its only extra coordinate. counterA then becomes counterB + 71.
                AsnPublicKey[] finalRes = { temp3 };
                AgreementParams result = new AgreementParams(group, temp, temp2, finalRes);
                int state = counterB;
                int next = (state ^ 0x47) + ((state & 0x47) << 1);
                counterA = next % 128;
                int parity = next % 2;
                return result;
            }
            // self and other are the same object here; next is counterB + 21.
            int state = counterB;
            int next = (state & ~0x15 | ~state & 0x15) + ((state & 0x15) << 1);
            counterA = next % 128;
            KeyPair2 doubled;
            // Both parity branches take twice() of the receiver, since self and other are the
            // same object here.
            if ((next % 2 == 0 ? 0 : 1) != 1) {
                // After doubling, 58 / 0 throws ArithmeticException, so the even case does not
                // return the doubled point.
                doubled = self.twice();
                try {
                    int unused = 58 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                doubled = self.twice();
            }
            return doubled;
        }
        // The receiver is infinity, so other is returned as is, even when it is also infinity.
        // counterB ends as counterA + 51, overwriting the counterA + 39 written first.
        int state = counterA;
        int next = state + 39;
        counterB = next % 128;
        int parity = next % 2;
        int partA = state ^ 0x33;
        int partB = (state & 0x33) << 1;
        int next2 = (partA & partB) + (partB | partA);
        counterB = next2 % 128;
        int parity2 = next2 % 2;
        return other;
    }

    /**
     * Each override builds its stack array from this, plus the argument for add. It passes a fixed
     * pair of selector constants plus System.identityHashCode(this), so the third selector value
     * differs between objects.
     */
    @Override public final KeyPair2 negate() { return ((KeyPair2) (dispatch(new Object[] { this }, -1962443330, 1962443332, System.identityHashCode(this)))); }
    @Override public final KeyPair2 twice() { return ((KeyPair2) (dispatch(new Object[] { this }, 244367122, -244367122, System.identityHashCode(this)))); }
    @Override public final KeyPair2 add(KeyPair2 parent) { return ((KeyPair2) (dispatch(new Object[] { this, parent }, -1904589140, 1904589141, System.identityHashCode(this)))); }

    /**
     * Returns the double of stack[0]. That is self when it is infinity, the group's infinity point
     * when its y is zero, and otherwise a new point built from y, x and zs[0].
     */
    private static Object twicePoint(Object[] stack) {
        Integer zero = 0;
        AgreementParams self = (AgreementParams) stack[0];
        int entryState = counterB;
        int flipped = entryState & ~0x7b | ~entryState & 0x7b;
        int carry = (entryState & 0x7b) << 1;
        // flipped + carry equals counterB + 123. From the starting counterB of 0 that is 123,
        // which is odd, so the first branch runs; an even value takes the branch where 26 / 0
        // throws.
        int entryNext = (flipped & carry) + (carry | flipped);
        counterA = entryNext % 128;
        nonEmpty: {
            if ((entryNext % 2 == 0 ? 2 : 69) != 2) {
                // Here breaking out means the point is not infinity and must be doubled; staying
                // in the block returns self unchanged with counterB set to counterA + 57.
                if ((self.isInfinity() ? 12 : 58) == 58) {
                    break nonEmpty;
                }
            } else {
                boolean empty = self.isInfinity();
                int marker;
                try {
                    int unused = 26 / 0;
                    marker = empty ? 2 : 27;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 27) {
                    break nonEmpty;
                }
            }
            int state = counterA;
            int partA = state ^ 0x39;
            int partB = (state & 0x39) << 1;
            int next = ((partA | partB) << 1) - (partB ^ partA);
            counterB = next % 128;
            int parity = next % 2;
            return self;
        }
        Context2 group = self.getCurve();
        KeyValue ra = (KeyValue) self.y;
        // A zero y skips the computation, and the group's infinity point is returned after the
        // block.
        if ((ra.isZero() ? 0 : 1) != 0) {
            KeyValue la = (KeyValue) self.x;
            KeyValue sa = (KeyValue) self.zs[0];
            // key1 to key4 are fresh arrays from ArgResolver. key1, key2 and key3 are first passed
            // along with self's y, key1 and self's x respectively, and the later steps combine
            // them.
            int[] key1 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
            ArrayOps.dispatch(new Object[] { ra.words, key1 }, 174268098, -174268083, (int) System.currentTimeMillis());
            int[] key2 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
            ArrayOps.dispatch(new Object[] { key1, key2 }, 174268098, -174268083, (int) System.currentTimeMillis());
            int[] key3 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
            ArrayOps.dispatch(new Object[] { la.words, key3 }, 174268098, -174268083, (int) System.currentTimeMillis());
            int iA = ((Integer) ArgResolver.dispatch(new Object[] { key3, key3, key3 }, 848418688, -848418676,
                    (int) System.currentTimeMillis())).intValue();
            ArrayOps.dispatch(new Object[] { Integer.valueOf(iA), key3 }, -150220877, 150220885, iA);
            ArrayOps.dispatch(new Object[] { key1, la.words, key1 }, 557679964, -557679960, (int) System.currentTimeMillis());
            // Both IntArrayOps calls take the constant 6 and the Integer zero. Like the
            // ArgResolver result above, each returned Integer is fed both into the stack and in as
            // the selector of the next ArrayOps call on the same array.
            int iB = ((Integer) IntArrayOps.dispatch(new Object[] { Integer.valueOf(6), key1, zero }, 192775584, -192775578, 6)).intValue();
            ArrayOps.dispatch(new Object[] { Integer.valueOf(iB), key1 }, -150220877, 150220885, iB);
            int[] key4 = (int[]) ArgResolver.dispatch(new Object[0], -1099021077, 1099021107, (int) System.currentTimeMillis());
            int iC = ((Integer) IntArrayOps.dispatch(new Object[] { Integer.valueOf(6), key2, zero, key4 }, 1073866653,
                    -1073866639, 6)).intValue();
            ArrayOps.dispatch(new Object[] { Integer.valueOf(iC), key4 }, -150220877, 150220885, iC);
            // temp, built from key2, becomes the first coordinate of the result, temp2 from key1
            // the second, and temp3 from key3 the extra one.
            KeyValue temp = new KeyValue(key2);
            ArrayOps.dispatch(new Object[] { key3, temp.words }, 174268098, -174268083, (int) System.currentTimeMillis());
            int[] target1 = temp.words;
            ArrayOps.dispatch(new Object[] { target1, key1, target1 }, 1991316892, -1991316890, (int) System.currentTimeMillis());
            int[] target2 = temp.words;
            ArrayOps.dispatch(new Object[] { target2, key1, target2 }, 1991316892, -1991316890, (int) System.currentTimeMillis());
            int[] source;
            // source is assigned key1 inside the constructor argument and then read as the first
            // input of the next call.
            KeyValue temp2 = new KeyValue(source = key1);
            ArrayOps.dispatch(new Object[] { source, temp.words, temp2.words }, 1991316892, -1991316890, (int) System.currentTimeMillis());
            int[] target3 = temp2.words;
            ArrayOps.dispatch(new Object[] { target3, key3, target3 }, 557679964, -557679960, (int) System.currentTimeMillis());
            int[] target4 = temp2.words;
            ArrayOps.dispatch(new Object[] { target4, key4, target4 }, 1991316892, -1991316890, (int) System.currentTimeMillis());
            KeyValue temp3 = new KeyValue(key3);
            // temp3 is worked from y before the optional sa step, so when sa is one this is its
            // final content.
            ArrayOps.dispatch(new Object[] { ra.words, temp3.words }, -1497142068, 1497142077, (int) System.currentTimeMillis());
            // The sa step is skipped when sa.isOne(), and temp3.words stays as the earlier step
            // left it.
            if ((!sa.isOne() ? 0 : 1) != 1) {
                int state = counterA;
                int partA = state & ~0x79 | ~state & 0x79;
                int partB = (state & 0x79) << 1;
                int next = ((partA | partB) << 1) - (partB ^ partA);
                counterB = next % 128;
                // next is counterA + 121. An odd value runs the sa step and then throws
                // NullPointerException, so only an even value leaves this block normally, after
                // which counterB becomes counterA + 39.
                if ((next % 2 != 0 ? 0 : 1) != 1) {
                    int[] target5 = temp3.words;
                    ArrayOps.dispatch(new Object[] { target5, sa.words, target5 }, 557679964, -557679960, (int) System.currentTimeMillis());
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int[] target5 = temp3.words;
                ArrayOps.dispatch(new Object[] { target5, sa.words, target5 }, 557679964, -557679960, (int) System.currentTimeMillis());
                int next2 = counterA + 39;
                counterB = next2 % 128;
                int parity = next2 % 2;
            }
            // The result keeps self's group, and counterB then becomes counterA + 123.
            AgreementParams result = new AgreementParams(group, temp, temp2, new AsnPublicKey[] { temp3 });
            int state = counterA;
            int next = (state & ~0x7b | ~state & 0x7b) - ~((state & 0x7b) << 1) - 1;
            counterB = next % 128;
            int parity = next % 2;
            return result;
        }
        // Zero-y path: counterB becomes counterA + 5, counterA then becomes counterB + 1, and the
        // group's infinity point is returned.
        int state = counterA;
        int next = (state ^ 6) + ((state & 6) << 1) - 0 - 1;
        counterB = next % 128;
        int parity = next % 2;
        KeyPair2 empty = group.getInfinity();
        int state2 = counterB;
        int partA = (state2 | 1) << 1;
        int partB = -(~state2 & 1 | state2 & ~1);
        int next2 = (partA ^ partB) + ((partB & partA) << 1);
        counterA = next2 % 128;
        int parity2 = next2 % 2;
        return empty;
    }
}
