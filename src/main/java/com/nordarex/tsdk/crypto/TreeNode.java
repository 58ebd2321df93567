/*
 * Negation, doubling and addition for a point type whose coordinates x, y and a single z value
 * (zs[0]) hold int word arrays. All three public operations go through one static dispatch.
 * negate, twice and add pack their operands into an Object array, and dispatch picks doNegate,
 * doTwice or doAdd from two integers. Field arithmetic is done by ArrayUtils, Dispatcher2 and
 * WordArithmetic calls that take scratch arrays and source arrays as arguments, and the results
 * are wrapped in new BigIntegerWrapper2 values. Two static counters, stateLow and stateHigh, are
 * rewritten on each call, and their parity chooses between a working branch and one that throws,
 * so all instances and threads share one sequence of updates.
 */
package com.nordarex.tsdk.crypto;

public final class TreeNode extends KeyPair2.PrimeFieldPoint {
    /**
     * Each update stores some non-negative sum % 128. Since 128 is even, this keeps the sum's
     * parity, and the branch tests read only that parity. It starts at 0, which is even, and the
     * normal paths keep it even.
     */
    private static int stateLow = 0;
    /**
     * Starts odd. doAdd and doTwice go to a throwing path when it is even on entry. Their normal
     * paths, and doNegate while stateLow is even, leave it odd again for the next call.
     */
    private static int stateHigh = 1;

    // Selecciona la operación a partir de los tres enteros
    public static Object dispatch(Object[] args, int opA, int opB, int seed) {
        int notA = ~opA;
        int notSeed = ~seed;
        int notB = ~opB;
        int aOrNotSeed = opA | notSeed;
        // The bracketed terms cancel bit by bit. For every combination of one opA bit a, opB bit b
        // and seed bit s, the whole expression reduces to a + b. For example, with a=1, b=0, s=0
        // the first and third bracketed groups are 1 and the second is 0, giving 905 - 1808 + 904
        // = 1. With a=1, b=1, s=0 all three groups are 1, giving 2 - 1808 + 904 + 904 = 2.
        int op = opA * 905 + opB * -903 + (~(notA | seed) | ~(notSeed | opB)) * -1808
                + (~(aOrNotSeed | opB) | ~(notA | notB | seed)) * 904
                + (~aOrNotSeed | (~(opB | notA) | ~(seed | notB))) * 904;
        // A sum of 1 goes to doNegate and 2 to doTwice. Every other value, including 0, goes to
        // doAdd, which also reads args[1] as the second operand.
        return op != 1 ? op != 2 ? doAdd(args) : doTwice(args) : doNegate(args);
    }

    // Duplicación del nodo
    private static Object doTwice(Object[] args) {
        int zero = 0;
        Integer boxedZero = 0;
        KeyPair2 point = (TreeNode) args[0];
        int next = stateHigh + 2;
        // ~next is -next - 1 and (next & ~0) << 1 is 2 * next, so start is next - 1, that is
        // stateHigh + 1. From the initial stateHigh of 1, this gives start = 2 and stores stateLow
        // = 2.
        int start = ~next + ((next & ~0) << 1);
        stateLow = start % 128;
        compute: {
            // Taken when start is odd, meaning stateHigh was even. Its division by zero raises
            // ArithmeticException, which the catch rethrows, so work only continues past here with
            // an odd stateHigh and an even stateLow.
            if ((start % 2 != 0 ? 47 : 81) != 81) {
                boolean infinity = point.isInfinity();
                int infinityFlag;
                try {
                    int trap = 73 / 0;
                    infinityFlag = infinity ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (infinityFlag == 1) {
                    break compute;
                }
            } else if ((point.isInfinity() ? 81 : 33) == 81) {
                break compute;
            }
            Context2 curve = point.getCurve();
            BigIntegerWrapper2 y1 = (BigIntegerWrapper2) point.y;
            if ((y1.isZero() ? 93 : 65) != 65) {
                int high = stateHigh;
                // doubled is 2(high | 0x19) and negated is -(high ^ 0x19). Since 2(x | y) - (x ^
                // y) equals x + y, sum is stateHigh + 25, and only stateLow changes here.
                int doubled = (high ^ 0x19 | high & 0x19) << 1;
                int negated = -(~high & 0x19 | high & ~0x19);
                int sum = ((doubled | negated) << 1) - (negated ^ doubled);
                stateLow = sum % 128;
                int parity = sum % 2;
                KeyPair2 infinity = curve.getInfinity();
                int high2 = stateHigh;
                // (x & y) + (x | y) equals x + y, so sum2 is stateHigh + 47. With stateHigh odd it
                // is even, and the infinity value is returned at once; an odd sum2 would reach the
                // division by zero below.
                int sum2 = (high2 & 0x2f) + (high2 | 0x2f);
                stateLow = sum2 % 128;
                if ((sum2 % 2 != 0 ? 1 : 0) != 1) {
                    return infinity;
                }
                try {
                    int trap = 23 / 0;
                    return infinity;
                } catch (Throwable e) {
                    throw e;
                }
            }
            BigIntegerWrapper2 x1 = (BigIntegerWrapper2) point.x;
            BigIntegerWrapper2 z1 = (BigIntegerWrapper2) point.zs[0];
            // Each ArrayUtils call with this pair of integers supplies one scratch array. The
            // Dispatcher2 calls that follow pass y1.words with ySquared, then ySquared with
            // yFourth, so yFourth is only filled after ySquared.
            int[] tmp1 = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                    (int) System.currentTimeMillis());
            int[] tmp2 = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                    (int) System.currentTimeMillis());
            int[] ySquared = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                    (int) System.currentTimeMillis());
            Dispatcher2.dispatch(new Object[] { y1.words, ySquared }, 1700394693, -1700394690,
                    (int) System.currentTimeMillis());
            int[] yFourth = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                    (int) System.currentTimeMillis());
            Dispatcher2.dispatch(new Object[] { ySquared, yFourth }, 1700394693, -1700394690,
                    (int) System.currentTimeMillis());
            // z1IsOne is read twice: here to skip the extra call on z1.words, and again near the
            // end to skip combining the new z with z1.words. z1Squared starts as z1.words itself
            // and is switched to tmp2 only when z1 is not one.
            boolean z1IsOne = z1.isOne();
            int[] z1Squared = z1.words;
            if ((!z1IsOne ? 70 : 0) != 0) {
                int high = stateHigh;
                // The xor with 0x31, plus twice the and, with -~x - 1 cancelling to +x, sums to
                // stateHigh + 49. sum2 below is stateHigh + 71, so with stateHigh odd this leaves
                // stateLow even, which the z step further down relies on.
                int sum = (0x31 & ~high | high & ~0x31) - ~((high & 0x31) << 1) - 1;
                stateLow = sum % 128;
                int parity = sum % 2;
                Dispatcher2.dispatch(new Object[] { z1Squared, tmp2 }, 1700394693, -1700394690,
                        (int) System.currentTimeMillis());
                int high2 = stateHigh;
                int andPart = high2 & 0x47;
                int orPart = -(-(high2 | 0x47));
                int sum2 = (andPart ^ orPart) + ((orPart & andPart) << 1);
                stateLow = sum2 % 128;
                int parity2 = sum2 % 2;
                z1Squared = tmp2;
            }
            // The arithmetic runs in a fixed order over x1.words, z1Squared, tmp1, tmp2 and
            // ySquared. Several calls name the same array as first and last argument, such as
            // tmp2, tmp1, tmp2, so reordering these lines changes what each later call reads.
            Dispatcher2.dispatch(new Object[] { x1.words, z1Squared, tmp1 }, 1868549439, -1868549435,
                    (int) System.currentTimeMillis());
            Dispatcher2.dispatch(new Object[] { x1.words, z1Squared, tmp2 }, 1929501441, -1929501441,
                    (int) System.currentTimeMillis());
            Dispatcher2.dispatch(new Object[] { tmp2, tmp1, tmp2 }, 1311806837, -1311806826,
                    (int) System.currentTimeMillis());
            // The integer returned by ArrayUtils goes, boxed and also as the seed, into the very
            // next Dispatcher2 call on the same array, so each carry is used right after it is
            // produced. carry2 and carry3 follow the same pattern.
            int carry = ((Integer) ArrayUtils.dispatch(new Object[] { tmp2, tmp2, tmp2 }, 5016009, -5016000,
                    (int) System.currentTimeMillis())).intValue();
            Dispatcher2.dispatch(new Object[] { Integer.valueOf(carry), tmp2 }, -2020429475, 2020429476, carry);
            Dispatcher2.dispatch(new Object[] { ySquared, x1.words, ySquared }, 1311806837, -1311806826,
                    (int) System.currentTimeMillis());
            // Both WordArithmetic calls take 4 as their leading argument and as their seed, plus
            // boxedZero (0). The second also names tmp1, which is then paired with carry3 in the
            // following call.
            int carry2 = ((Integer) WordArithmetic.dispatch(new Object[] { Integer.valueOf(4), ySquared, boxedZero },
                    192775584, -192775578, 4)).intValue();
            Dispatcher2.dispatch(new Object[] { Integer.valueOf(carry2), ySquared }, -2020429475, 2020429476, carry2);
            int carry3 = ((Integer) WordArithmetic.dispatch(
                    new Object[] { Integer.valueOf(4), yFourth, boxedZero, tmp1 }, 1073866653, -1073866639,
                    4)).intValue();
            Dispatcher2.dispatch(new Object[] { Integer.valueOf(carry3), tmp1 }, -2020429475, 2020429476, carry3);
            // The new x is built on yFourth in a fresh BigIntegerWrapper2, and its words array is
            // then passed to the next three calls. yWrapper2 and iWrapper2 are made the same way
            // from ySquared and tmp2, and these three become the result's coordinates.
            BigIntegerWrapper2 xWrapper2 = new BigIntegerWrapper2(yFourth);
            Dispatcher2.dispatch(new Object[] { tmp2, xWrapper2.words }, 1700394693, -1700394690,
                    (int) System.currentTimeMillis());
            int[] xWords = xWrapper2.words;
            Dispatcher2.dispatch(new Object[] { xWords, ySquared, xWords }, 1868549439, -1868549435,
                    (int) System.currentTimeMillis());
            int[] xWords2 = xWrapper2.words;
            Dispatcher2.dispatch(new Object[] { xWords2, ySquared, xWords2 }, 1868549439, -1868549435,
                    (int) System.currentTimeMillis());
            // yWrapper2 is created only after xWrapper2 is finished, because the next call reads
            // ySquared and xWrapper2.words together with yWrapper2.words.
            BigIntegerWrapper2 yWrapper2 = new BigIntegerWrapper2(ySquared);
            Dispatcher2.dispatch(new Object[] { ySquared, xWrapper2.words, yWrapper2.words }, 1868549439,
                    -1868549435, (int) System.currentTimeMillis());
            int[] yWords = yWrapper2.words;
            Dispatcher2.dispatch(new Object[] { yWords, tmp2, yWords }, 1311806837, -1311806826,
                    (int) System.currentTimeMillis());
            int[] yWords2 = yWrapper2.words;
            Dispatcher2.dispatch(new Object[] { yWords2, tmp1, yWords2 }, 1868549439, -1868549435,
                    (int) System.currentTimeMillis());
            // The z result starts from a call on y1.words and iWrapper2.words, before any
            // combination with z1.
            BigIntegerWrapper2 iWrapper2 = new BigIntegerWrapper2(tmp2);
            Dispatcher2.dispatch(new Object[] { y1.words, iWrapper2.words }, 1404123031, -1404123021,
                    (int) System.currentTimeMillis());
            // Runs only when z1 is not one. sum works out to stateLow + 81. stateLow is even here
            // (stateHigh + 71 from the earlier branch), so sum is odd and the else branch makes
            // the call. The first branch would make the same call and then throw
            // ArithmeticException.
            if ((!z1IsOne ? 0 : 1) != 1) {
                int low = stateLow;
                int sum = ((low | 0x52) << 1) - (low ^ 0x52) - 1;
                stateHigh = sum % 128;
                if ((sum % 2 == 0 ? 93 : 61) != 61) {
                    int[] zWords = iWrapper2.words;
                    Dispatcher2.dispatch(new Object[] { zWords, z1.words, zWords }, 1311806837, -1311806826,
                            (int) System.currentTimeMillis());
                    try {
                        int trap = 25 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    int[] zWords = iWrapper2.words;
                    Dispatcher2.dispatch(new Object[] { zWords, z1.words, zWords }, 1311806837, -1311806826,
                            (int) System.currentTimeMillis());
                }
            }
            // The z coordinates are a one-element array. Afterwards stateHigh becomes stateLow +
            // 31, which is odd because stateLow is even, restoring the entry condition for the
            // next call.
            TreeNode result = new TreeNode(curve, xWrapper2, yWrapper2, new AsnPublicKey[] { iWrapper2 });
            int low = stateLow;
            int sum = (low & 0x1f) + (low | 0x1f);
            stateHigh = sum % 128;
            int parity = sum % 2;
            return result;
        }
        // Reached only by breaking out of compute for a point reporting isInfinity(). sum adds the
        // xor part and the shifted and part again, giving stateLow + 97. With stateLow even from
        // the entry step, sum is odd, the ternary yields zero, and the point comes back unchanged;
        // an even sum would throw NullPointerException.
        int low = stateLow;
        int xorPart = low ^ 0x61;
        int carryPart = (low & 0x61) << 1;
        int sum = (xorPart ^ carryPart) + ((carryPart & xorPart) << 1);
        stateHigh = sum % 128;
        if ((sum % 2 == 0 ? 1 : zero) == 0) {
            return point;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Negación del nodo
    private static Object doNegate(Object[] args) {
        KeyPair2 point = (TreeNode) args[0];
        int calc1 = stateLow + 109 - 1;
        // (calc1 | 0xffffffff) is -1, so adjusted is calc1 - 1 = stateLow + 107. From stateLow 0,
        // this stores 107, an odd stateHigh.
        int adjusted = (calc1 & ~0) + (calc1 | 0xffffffff);
        stateHigh = adjusted % 128;
        int parity = adjusted % 2;
        if ((point.isInfinity() ? 63 : 23) != 23) {
            int low = stateLow;
            // calc2 is stateLow + 117 and calc3 is stateLow + 3, which share parity. Once calc2 is
            // odd, calc3 is odd too, so the division-by-zero branch is never entered. An even
            // calc2 leads to throw null instead.
            int calc2 = (low ^ 0x75) + ((low & 0x75) << 1);
            stateHigh = calc2 % 128;
            if ((calc2 % 2 == 0 ? 42 : 19) != 42) {
                int calc3 = ((low | 3) << 1) - (low ^ 3);
                stateHigh = calc3 % 128;
                if ((calc3 % 2 == 0 ? 54 : 93) != 93) {
                    try {
                        int trap = 74 / 0;
                        return point;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return point;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // curve, x and the zs array are passed as they are. stateLow then becomes stateHigh + 83,
        // which is stateLow + 190 overall and so stays even.
        TreeNode result = new TreeNode(point.curve, point.x, point.y.negate(), point.zs);
        int high = stateHigh;
        int calc2 = ((high | 0x53) << 1) - (high ^ 0x53);
        stateLow = calc2 % 128;
        int parity2 = calc2 % 2;
        return result;
    }

    // Suma con otro nodo
    private static Object doAdd(Object[] args) {
        KeyPair2 thisNode = (TreeNode) args[0];
        KeyPair2 other = (KeyPair2) args[1];
        int high = stateHigh;
        // s is high & 0x19, and i is high | 0x19 because the double negation cancels. combo is
        // therefore stateHigh + 25, which is even exactly when stateHigh is odd. Only then does
        // the main block run; otherwise isInfinity() is called and NullPointerException is thrown.
        int s = high & 0x19;
        int i = -(-(high ^ 0x19 | s));
        int combo = ((s | i) << 1) - (i ^ s);
        stateLow = combo % 128;
        if ((combo % 2 != 0 ? 1 : 0) == 0) {
            boolean isInfinity = thisNode.isInfinity();
            int marker = 19;
            // The condition is false for a first operand reporting isInfinity(), which skips to
            // the end of this block and returns other.
            if ((isInfinity ? 19 : 60) != 19) {
                if ((other.isInfinity() ? 85 : 14) != 85) {
                    // This compares identity, not equals, so two distinct objects with equal
                    // coordinates take the general path below.
                    if ((thisNode == other ? 15 : 30) != 15) {
                        Context2 group1 = thisNode.getCurve();
                        BigIntegerWrapper2 u = (BigIntegerWrapper2) thisNode.x;
                        BigIntegerWrapper2 z = (BigIntegerWrapper2) thisNode.y;
                        // The second operand is read through accessors and cast to
                        // BigIntegerWrapper2, so a KeyPair2 with another coordinate type fails
                        // here with ClassCastException.
                        BigIntegerWrapper2 q = (BigIntegerWrapper2) other.getRawXCoord();
                        BigIntegerWrapper2 y = (BigIntegerWrapper2) other.getRawYCoord();
                        BigIntegerWrapper2 xValue = (BigIntegerWrapper2) thisNode.zs[0];
                        BigIntegerWrapper2 rValue = (BigIntegerWrapper2) other.getZCoord(0);
                        // ta comes from a different ArrayUtils call than na, n2 and nb, which use
                        // the same pair as the scratch arrays in doTwice.
                        int[] ta = (int[]) ArrayUtils.dispatch(new Object[0], 1365749842, -1365749822,
                                (int) System.currentTimeMillis());
                        int[] na = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                                (int) System.currentTimeMillis());
                        int[] n2 = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                                (int) System.currentTimeMillis());
                        int[] nb = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                                (int) System.currentTimeMillis());
                        boolean isXeq = xValue.isOne();
                        int[] xTmp;
                        int[] rTmp;
                        // When the first operand's z (xValue) is not one, na and n2 are filled
                        // from it together with q and y and replace them later. When it is one,
                        // q.words and y.words are used directly.
                        if ((isXeq ? 71 : 62) != 71) {
                            Dispatcher2.dispatch(new Object[] { xValue.words, n2 }, 1700394693, -1700394690,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { n2, q.words, na }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { n2, xValue.words, n2 }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { n2, y.words, n2 }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            // stateHigh + 62 + 0 - 1 is stateHigh + 61, which is even for an odd
                            // stateHigh, so stateLow is even for the checks that follow.
                            int step = stateHigh + 62 + 0 - 1;
                            stateLow = step % 128;
                            int parity = step % 2;
                            rTmp = n2;
                            xTmp = na;
                        } else {
                            int state = stateHigh;
                            // mixed is stateHigh + 111, and mixed2 is that low value + 97. With
                            // stateHigh odd, stateLow ends even and stateHigh odd, the same
                            // parities the other branch leaves.
                            int xorPart = state ^ 0x6f;
                            int carryPart = -(-((state & 0x6f) << 1));
                            int mixed = ((xorPart | carryPart) << 1) - (carryPart ^ xorPart);
                            int low = mixed % 128;
                            stateLow = low;
                            int parity = mixed % 2;
                            xTmp = q.words;
                            rTmp = y.words;
                            int orPart = low | 0x61;
                            int shifted = orPart << 1;
                            int negated = -(~(low & 0x61) & orPart);
                            int mixed2 = (shifted & negated) + (negated | shifted);
                            stateHigh = mixed2 % 128;
                            int parity2 = mixed2 % 2;
                        }
                        boolean isEqX = rValue.isOne();
                        int[] yTmp;
                        int[] tTmp;
                        // Same idea for the second operand's z (rValue). When it is not one, the
                        // first operand's u and z arrays are combined with it into ta and nb.
                        if ((isEqX ? 0 : 1) != 0) {
                            Dispatcher2.dispatch(new Object[] { rValue.words, nb }, 1700394693, -1700394690,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { nb, u.words, ta }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { nb, rValue.words, nb }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { nb, z.words, nb }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            int state = stateLow;
                            // The xor plus -~(2 * and) - 1 gives stateLow + 77, so stateHigh
                            // becomes odd because stateLow is even here.
                            int step = (state & ~0x4d | ~state & 0x4d) - ~-(-((state & 0x4d) << 1)) - 1;
                            stateHigh = step % 128;
                            int parity = step % 2;
                            yTmp = nb;
                            tTmp = ta;
                        } else {
                            int state = stateLow;
                            // step is stateLow + 73, which is odd for the even stateLow left by
                            // either branch above. The throw null path is therefore skipped, and
                            // the first operand's arrays are used as they are.
                            int step = (state ^ 0x49) + ((state & 0x49) << 1);
                            stateHigh = step % 128;
                            if ((step % 2 == 0 ? 1 : 0) != 0) {
                                int[] uxTmp = u.words;
                                int[] ztTmp = z.words;
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            tTmp = u.words;
                            yTmp = z.words;
                        }
                        // zArray and na receive results of the same Dispatcher2 operation, applied
                        // to tTmp with xTmp and to yTmp with rTmp. The boolean ArrayUtils test on
                        // zArray then chooses between the general formula and the special cases
                        // after this block.
                        int[] zArray = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                                (int) System.currentTimeMillis());
                        Dispatcher2.dispatch(new Object[] { tTmp, xTmp, zArray }, 1868549439, -1868549435,
                                (int) System.currentTimeMillis());
                        Dispatcher2.dispatch(new Object[] { yTmp, rTmp, na }, 1868549439, -1868549435,
                                (int) System.currentTimeMillis());
                        // A false test result takes the general path. A true result skips to the
                        // code after this block, which tests na the same way.
                        if ((((Boolean) ArrayUtils.dispatch(new Object[] { zArray }, 1801508365, -1801508360,
                                (int) System.currentTimeMillis())).booleanValue() ? 89 : 85) != 89) {
                            Dispatcher2.dispatch(new Object[] { zArray, n2 }, 1700394693, -1700394690,
                                    (int) System.currentTimeMillis());
                            int[] gArray = (int[]) ArrayUtils.dispatch(new Object[0], 367242681, -367242673,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { n2, zArray, gArray }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { n2, tTmp, n2 }, 1311806837, -1311806826,
                                    (int) System.currentTimeMillis());
                            // gArray is named in both positions, so it is rewritten before being
                            // combined with yTmp into ta.
                            Dispatcher2.dispatch(new Object[] { gArray, gArray }, -1165127066, 1165127071,
                                    (int) System.currentTimeMillis());
                            ArrayUtils.dispatch(new Object[] { yTmp, gArray, ta }, 1619984323, -1619984320,
                                    (int) System.currentTimeMillis());
                            int carry = ((Integer) ArrayUtils.dispatch(new Object[] { n2, n2, gArray }, 5016009,
                                    -5016000, (int) System.currentTimeMillis())).intValue();
                            Dispatcher2.dispatch(new Object[] { Integer.valueOf(carry), gArray }, -2020429475,
                                    2020429476, carry);
                            // The new x is built on nb, which this path does not read again. The
                            // new y is built on gArray only after gArray's last use as an input.
                            BigIntegerWrapper2 xWrapper2 = new BigIntegerWrapper2(nb);
                            Dispatcher2.dispatch(new Object[] { na, xWrapper2.words }, 1700394693, -1700394690,
                                    (int) System.currentTimeMillis());
                            int[] xWords = xWrapper2.words;
                            Dispatcher2.dispatch(new Object[] { xWords, gArray, xWords }, 1868549439, -1868549435,
                                    (int) System.currentTimeMillis());
                            BigIntegerWrapper2 yWrapper2 = new BigIntegerWrapper2(gArray);
                            Dispatcher2.dispatch(new Object[] { n2, xWrapper2.words, yWrapper2.words }, 1868549439,
                                    -1868549435, (int) System.currentTimeMillis());
                            // ta is handed to a call together with yWrapper2.words and na, then
                            // passed to a final call that also names yWrapper2.words.
                            Dispatcher2.dispatch(new Object[] { yWrapper2.words, na, ta }, -1171691721, 1171691723,
                                    (int) System.currentTimeMillis());
                            Dispatcher2.dispatch(new Object[] { ta, yWrapper2.words }, -343425519, 343425527,
                                    (int) System.currentTimeMillis());
                            // The result's z is built on zArray. It is then combined with
                            // xValue.words and rValue.words, once for each operand whose flag,
                            // captured earlier, says its z is not one.
                            BigIntegerWrapper2 iWrapper2 = new BigIntegerWrapper2(zArray);
                            if ((!isXeq ? 63 : 18) != 18) {
                                // step is stateHigh + 99 and step2 is stateLow + 107, so an odd
                                // stateHigh leaves stateLow even and stateHigh odd.
                                int state = stateHigh;
                                int step = ((state | 0x63) << 1) - (state ^ 0x63);
                                stateLow = step % 128;
                                int parity = step % 2;
                                int[] zWords = iWrapper2.words;
                                Dispatcher2.dispatch(new Object[] { zWords, xValue.words, zWords }, 1311806837,
                                        -1311806826, (int) System.currentTimeMillis());
                                int state2 = stateLow;
                                int shifted = (state2 | 0x6b) << 1;
                                int negated = -(state2 ^ 0x6b);
                                int step2 = (shifted & negated) + (negated | shifted);
                                stateHigh = step2 % 128;
                                int parity2 = step2 % 2;
                            }
                            if ((!isEqX ? 0 : 1) != 1) {
                                int state = stateHigh;
                                // step is stateHigh + 51, even for the odd stateHigh held here.
                                // The branch that throws after its call is skipped, and the single
                                // call below runs instead.
                                int step = (state & ~0x33 | ~state & 0x33) - ~-(-((state & 0x33) << 1)) - 1;
                                stateLow = step % 128;
                                if ((step % 2 != 0 ? 86 : 30) != 30) {
                                    int[] zWords = iWrapper2.words;
                                    Dispatcher2.dispatch(new Object[] { zWords, rValue.words, zWords }, 1311806837,
                                            -1311806826, (int) System.currentTimeMillis());
                                    try {
                                        throw null;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                int[] zWords = iWrapper2.words;
                                Dispatcher2.dispatch(new Object[] { zWords, rValue.words, zWords }, 1311806837,
                                        -1311806826, (int) System.currentTimeMillis());
                            }
                            AsnPublicKey[] zValues = { iWrapper2 };
                            TreeNode result = new TreeNode(group1, xWrapper2, yWrapper2, zValues);
                            int state = stateLow;
                            // (x ^ y) + 2(x & y) equals x + y, so step is stateLow + 83. stateLow
                            // is even on every route here, so step is odd and the result is
                            // returned directly, with stateHigh left odd.
                            int step = (state ^ 0x53) + ((state & 0x53) << 1);
                            stateHigh = step % 128;
                            if ((step % 2 == 0 ? 64 : 6) != 64) {
                                return result;
                            }
                            try {
                                int trap = 66 / 0;
                                return result;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // Reached when the zArray test is true. step is stateHigh + 109, even for
                        // an odd stateHigh, so the na test runs. An odd step would evaluate the
                        // test and then throw NullPointerException.
                        int state = stateHigh;
                        int doubled = (state ^ 0x6d | state & 0x6d) << 1;
                        int negated = -(~state & 0x6d | state & ~0x6d);
                        int step = (doubled ^ negated) + ((negated & doubled) << 1);
                        stateLow = step % 128;
                        if ((step % 2 != 0 ? 1 : 0) != 1) {
                            // A false result on na gives the curve's getInfinity(). A true result
                            // falls through to twice() on the first operand.
                            if ((((Boolean) ArrayUtils.dispatch(new Object[] { na }, 1801508365, -1801508360,
                                    (int) System.currentTimeMillis())).booleanValue() ? 0 : 1) != 0) {
                                KeyPair2 infinity = group1.getInfinity();
                                int state2 = stateHigh;
                                int andPart = state2 & 0x7b;
                                int orPart = -(-(state2 | 0x7b));
                                // (x & y) + (x | y) makes step2 equal to stateHigh + 123, which is
                                // even here, so infinity is returned without reaching the division
                                // by zero.
                                int step2 = (andPart & orPart) + (orPart | andPart);
                                stateLow = step2 % 128;
                                if ((step2 % 2 != 0 ? 1 : 0) != 0) {
                                    try {
                                        int trap = 14 / 0;
                                        return infinity;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                return infinity;
                            }
                            // twice() re-enters dispatch while stateHigh is still odd, which
                            // doTwice requires.
                            KeyPair2 doubledNode = thisNode.twice();
                            int state2 = stateHigh;
                            int step2 = (state2 & ~0x73 | ~state2 & 0x73) + ((state2 & 0x73) << 1);
                            stateLow = step2 % 128;
                            int parity2 = step2 % 2;
                            return doubledNode;
                        }
                        ((Boolean) ArrayUtils.dispatch(new Object[] { na }, 1801508365, -1801508360,
                                (int) System.currentTimeMillis())).booleanValue();
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    // Both operands are the same object. step is stateLow + 112 and adjusted is
                    // one less, so stateHigh becomes stateLow + 111. That is odd because stateLow
                    // is even, which lets twice() pass its entry check.
                    int state = stateLow;
                    int step = ((state | 0x70) << 1) - (state ^ 0x70);
                    int adjusted = (step & ~0) + (step | 0xffffffff);
                    stateHigh = adjusted % 128;
                    int parity = adjusted % 2;
                    KeyPair2 doubledNode = thisNode.twice();
                    int state2 = stateLow;
                    int andPart = state2 & 0x39;
                    // andPart - ~x - 1 equals andPart + x, and x is stateLow | 0x39, so step2 is
                    // stateLow + 57.
                    int step2 = andPart - ~(state2 ^ 0x39 | andPart) - 1;
                    stateHigh = step2 % 128;
                    int parity2 = step2 % 2;
                    return doubledNode;
                }
                // The second operand reports isInfinity(). step is stateLow + 43, but it is
                // overwritten at once by step2 = stateLow + 9. That is odd for the even stateLow
                // set at entry, so the first operand is returned unchanged.
                int state = stateLow;
                int doubled = (state ^ 0x2b | state & 0x2b) << 1;
                int negated = -(state & ~0x2b | ~state & 0x2b);
                int step = (doubled ^ negated) + ((doubled & negated) << 1);
                stateHigh = step % 128;
                int parity = step % 2;
                int step2 = state + 9;
                stateHigh = step2 % 128;
                if ((step2 % 2 == 0 ? 59 : 83) != 59) {
                    return thisNode;
                }
                try {
                    int trap = 78 / 0;
                    return thisNode;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The first operand reports isInfinity(). step is stateHigh + 89, which is even, and
            // step2 adds 13 to make it odd. marker (19) is therefore selected and other is
            // returned as is; an even step2 would throw NullPointerException.
            int state = stateHigh;
            int step = (state & 0x59) + (state | 0x59);
            int low = stateLow = step % 128;
            int parity = step % 2;
            int step2 = low + 14 - 1;
            stateHigh = step2 % 128;
            if ((step2 % 2 == 0 ? 77 : marker) != 77) {
                return other;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only when stateHigh was even on entry. isInfinity() is still called before the
        // NullPointerException is thrown.
        thisNode.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 1292131180 + (-1292131179) is 1, which routes to doNegate. The identity hash code passed as
     * seed does not alter the choice.
     */
    @Override
    public final KeyPair2 negate() {
        return (KeyPair2) dispatch(new Object[] { this }, 1292131180, -1292131179, System.identityHashCode(this));
    }

    /**
     * 129186483 + (-129186481) is 2, which routes to doTwice. The result may be this, the curve's
     * infinity, or a new TreeNode.
     */
    @Override
    public final KeyPair2 twice() {
        return (KeyPair2) dispatch(new Object[] { this }, 129186483, -129186481, System.identityHashCode(this));
    }

    /**
     * 1663631332 + (-1663631332) is 0, which routes to doAdd with this as args[0] and other as
     * args[1].
     */
    @Override
    public final KeyPair2 add(KeyPair2 other) {
        return (KeyPair2) dispatch(new Object[] { this, other }, 1663631332, -1663631332, System.identityHashCode(this));
    }

    /**
     * Used by doNegate, doTwice and doAdd to pass an explicit z array. The constructor below hands
     * only x and y to the superclass.
     */
    private TreeNode(Context2 parent, AsnPublicKey x, AsnPublicKey y, AsnPublicKey[] da) {
        super(parent, x, y, da);
    }

    TreeNode(Context2 parent, AsnPublicKey x, AsnPublicKey y) {
        super(parent, x, y);
    }
}
