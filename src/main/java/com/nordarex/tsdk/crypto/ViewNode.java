/*
 * Adds, doubles and negates curve points held as x, y and one z coordinate, each backed by an
 * int[] digit array. The public add, twice and negate methods all pass through dispatch, which
 * picks one of three static handlers from the sum of two constants. The handlers also update the
 * two shared static counters as they go, and at many branch points the parity of a new counter
 * value decides between returning a result and throwing. The arithmetic is delegated to FieldOps,
 * DispatchTable and WordArithmetic calls, which read and write digit buffers in a fixed order.
 * Adding a point to itself, or to an infinity point, falls back to twice or to returning the other
 * operand.
 */
package com.nordarex.tsdk.crypto;

public final class ViewNode extends KeyPair2.PrimeFieldPoint {
    // Counters that drive the opaque branch checks below.
    private static int flowCounter;
    /**
     * Both counters are static, so every instance and every call shares them and advances them.
     * Each update adds a constant k through a bit identity: (c & k) + (c | k), (c ^ k) + 2(c & k)
     * and 2(c | k) - (c ^ k) all equal c + k, so with k = 3 a value of 1 becomes 4. The % 128
     * keeps stored values within -127..127, and Java's remainder keeps a negative sign.
     */
    private static int flowSeed = 1;

    /**
     * Takes the z coordinates as an array; the handlers pass a one-element array holding z3, or
     * the source node's zs when negating.
     */
    private ViewNode(Context2 x0, AsnPublicKey x1, AsnPublicKey y0, AsnPublicKey[] s0) {
        super(x0, x1, y0, s0);
    }
    ViewNode(Context2 x0, AsnPublicKey x1, AsnPublicKey y0) {
        super(x0, x1, y0);
    }

    // Picks the operation from the three keys: 1 doubles, 2 adds, anything else negates.
    public static Object dispatch(Object[] parameters, int state, int op, int value){
        // opOnly works out to op & ~value.
        int notOp = ~op;
        int opOnly = ~(notOp | value);
        // Checking every bit combination of state, op and value shows that the weighted terms
        // always sum to state + op, so value never affects the choice. For example, add passes
        // -1284310957 and 1284310959, which sum to 2, twice sums to 1, and negate sums to 0.
        int selector = state * -244 + op * 246 + (~(~value | notOp) | ~(notOp | state)) * -245 + opOnly * -245
                + (state | opOnly) * 245;
        switch (selector) {
            case 2:
                return handleFirst(parameters);
            case 1:
                return handleSecond(parameters);
            default:
                return handleThird(parameters);
        }
    }

    @Override
    public final KeyPair2 negate() {
        int state = -1625293453;
        int op = 1625293453;
        // The identity hash is passed only as value, which the selector ignores.
        int id = System.identityHashCode(this);
        Object result = dispatch(new Object[]{this}, state, op, id);
        return (KeyPair2) result;
    }

    // Adds parameters[1] to parameters[0] using projective (x, y, z) coordinates.
    private static Object handleFirst(Object[] parameters) {
        // parameters[0] must be a ViewNode and parameters[1] a KeyPair2, or the casts throw
        // ClassCastException.
        ViewNode node = (ViewNode) parameters[0];
        KeyPair2 n = (KeyPair2) parameters[1];
        int seed = ViewNode.flowSeed;
        int low = seed & 3;
        int high = (seed | 3) & ~low;
        int carry = low << 1;
        // high + carry reduces to seed + 3, so flowCounter becomes (flowSeed + 3) % 128; with
        // flowSeed 1 it becomes 4.
        int next = ((high | carry) << 1) - (high ^ carry);
        ViewNode.flowCounter = next % 128;
        int parity = next % 2;
        // Testing (x ? a : b) against one of its arms only tests x. Here the body runs when node
        // is not at infinity; an infinite node skips to the end, which returns n.
        if ((node.isInfinity() ? 1 : 0) != 1) {
            // True when n is at infinity, in which case node itself is the sum.
            if ((n.isInfinity() ? 92 : 27) != 27) {
                int counter = ViewNode.flowSeed;
                int bits = counter & 0xf;
                // total is flowSeed + 15. An even flowSeed makes it odd and enters the branch
                // whose division by zero throws ArithmeticException (the catch rethrows it
                // unchanged); flowSeed 1 gives 16 and returns node.
                int total = bits + (counter ^ 0xf | bits);
                ViewNode.flowCounter = total % 128;
                if ((total % 2 != 0 ? 84 : 30) != 30) {
                    try {
                        int trap = 47 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return node;
            }
            // Only reference identity is tested, so a distinct object with equal coordinates is
            // not caught here.
            if ((node == n ? 0 : 1) != 0) {
                Context2 curve = node.getCurve();
                BigNumber x1 = (BigNumber) node.x;
                BigNumber y1 = (BigNumber) node.y;
                // n's raw coordinates and z must be BigNumber instances, or these casts fail.
                BigNumber x2 = (BigNumber) n.getRawX();
                BigNumber y2 = (BigNumber) n.getRawY();
                BigNumber z1 = (BigNumber) node.zs[0];
                BigNumber z2 = (BigNumber) n.getZ(0);
                // scratch and u1Buffer come from one DispatchTable constant pair, and u2Buffer,
                // s2Buffer and s1Buffer from another. scratch is passed as the trailing work area
                // of many FieldOps calls.
                int[] scratch = (int[]) DispatchTable.dispatch(new Object[0], -1644873350, 1644873356,
                        (int) System.currentTimeMillis());
                int[] u1Buffer = (int[]) DispatchTable.dispatch(new Object[0], -1644873350, 1644873356,
                        (int) System.currentTimeMillis());
                int[] u2Buffer = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                int[] s2Buffer = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                int[] s1Buffer = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                boolean z1IsOne = z1.isOne();
                int[] s2;
                int[] u2;
                // Runs when z1 is not one. z1 goes into s2Buffer alone, s2Buffer with x2 yields
                // u2Buffer, and s2Buffer is then combined in place with z1 and with y2. When z1 is
                // one, the else arm points u2 and s2 at x2's and y2's own digit arrays without
                // copying them.
                if ((z1IsOne ? 42 : 79) != 42) {
                    FieldOps.dispatch(new Object[]{z1.digits, s2Buffer, scratch}, 1637726217, -1637726211,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s2Buffer, x2.digits, u2Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s2Buffer, z1.digits, s2Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s2Buffer, y2.digits, s2Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    int counter = ViewNode.flowCounter;
                    // total is flowCounter + 117.
                    int total = (counter & 0x75) + (counter | 0x75);
                    ViewNode.flowSeed = total % 128;
                    int odd = total % 2;
                    s2 = s2Buffer;
                    u2 = u2Buffer;
                } else {
                    int counter = ViewNode.flowSeed;
                    int bits = counter & 0x1b;
                    // total is flowSeed + 27. following below is that value plus 5, because (s |
                    // -1) << 1 is -2 and -~s is s + 1.
                    int total = bits + (counter ^ 0x1b | bits);
                    int current = ViewNode.flowCounter = total % 128;
                    int odd = total % 2;
                    u2 = x2.digits;
                    s2 = y2.digits;
                    int shifted = current + 6;
                    int following = ((shifted | 0xffffffff) << 1) - ~shifted;
                    ViewNode.flowSeed = following % 128;
                    int oddFollowing = following % 2;
                }
                boolean z2IsOne = z2.isOne();
                int[] u1;
                int[] s1;
                // Mirrors the z1 step for the other operand. When z2 is one, u1 and s1 are node's
                // own x and y digit arrays; otherwise z2 is folded into x1 and y1 through s1Buffer
                // and u1Buffer.
                if ((z2IsOne ? 0 : 1) != 1) {
                    int counter = ViewNode.flowSeed;
                    int doubled = (counter ^ 0x79 | counter & 0x79) << 1;
                    int negated = -(0x79 & ~counter | counter & ~0x79);
                    int total = (doubled ^ negated) + ((negated & doubled) << 1);
                    int current = total % 128;
                    ViewNode.flowCounter = current;
                    int odd = total % 2;
                    u1 = x1.digits;
                    s1 = y1.digits;
                    int bits = current & 0x17;
                    int following = bits + (current ^ 0x17 | bits);
                    ViewNode.flowSeed = following % 128;
                    int oddFollowing = following % 2;
                } else {
                    FieldOps.dispatch(new Object[]{z2.digits, s1Buffer, scratch}, 1637726217, -1637726211,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s1Buffer, x1.digits, u1Buffer, scratch}, -1699554900,
                            1699554911, (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s1Buffer, z2.digits, s1Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s1Buffer, y1.digits, s1Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    int counter = ViewNode.flowCounter;
                    int total = (counter ^ 0x72) + ((counter & 0x72) << 1) - 0 - 1;
                    ViewNode.flowSeed = total % 128;
                    int odd = total % 2;
                    s1 = s1Buffer;
                    u1 = u1Buffer;
                }
                int[] h = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.dispatch(new Object[]{u1, u2, h}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                // This call must follow the one that builds h. When z1 is not one, u2 is u2Buffer,
                // so writing here first would overwrite u2 before h reads it.
                FieldOps.dispatch(new Object[]{s1, s2, u2Buffer}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                // When the DispatchTable test on h returns false, the full sum is built. When it
                // returns true, control skips to the same test on u2Buffer, which chooses between
                // the curve's infinity and node.twice().
                if ((((Boolean) DispatchTable.dispatch(new Object[]{h}, 1580231516, -1580231486,
                        (int) System.currentTimeMillis())).booleanValue() ? 68 : 99) != 68) {
                    // s2Buffer can be reused because s2 was already consumed by the call that
                    // wrote u2Buffer.
                    FieldOps.dispatch(new Object[]{h, s2Buffer, scratch}, 1637726217, -1637726211,
                            (int) System.currentTimeMillis());
                    int[] g = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s2Buffer, h, g, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{s2Buffer, u1, s2Buffer, scratch}, -1699554900, 1699554911,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{g, g}, 882726117, -882726116, (int) System.currentTimeMillis());
                    DispatchTable.dispatch(new Object[]{s1, g, u1Buffer}, -1749407267, 1749407269,
                            (int) System.currentTimeMillis());
                    // The returned int is passed to the following FieldOps call with g, both boxed
                    // and as the last argument. handleSecond uses the same pairing on m.
                    int reduction = ((Integer) DispatchTable.dispatch(new Object[]{s2Buffer, s2Buffer, g}, 1558616421,
                            -1558616412, (int) System.currentTimeMillis())).intValue();
                    FieldOps.dispatch(new Object[]{Integer.valueOf(reduction), g}, -1897397316, 1897397332,
                            reduction);
                    // x3, y3 and z3 start from s1Buffer, g and h only after the last read of each
                    // array, and each is then written by the calls that follow it.
                    BigNumber x3 = new BigNumber(s1Buffer);
                    FieldOps.dispatch(new Object[]{u2Buffer, x3.digits, scratch}, 1637726217, -1637726211,
                            (int) System.currentTimeMillis());
                    int[] x3Words = x3.digits;
                    FieldOps.dispatch(new Object[]{x3Words, g, x3Words}, 188093406, -188093398,
                            (int) System.currentTimeMillis());
                    BigNumber y3 = new BigNumber(g);
                    FieldOps.dispatch(new Object[]{s2Buffer, x3.digits, y3.digits}, 188093406, -188093398,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{y3.digits, u2Buffer, u1Buffer}, -874702537, 874702541,
                            (int) System.currentTimeMillis());
                    FieldOps.dispatch(new Object[]{u1Buffer, y3.digits}, 1592098914, -1592098909,
                            (int) System.currentTimeMillis());
                    BigNumber z3 = new BigNumber(h);
                    // Runs when z1 is not one. total is flowSeed + 3; when flowSeed is even, the
                    // second arm repeats the same z1 call and then throws ArithmeticException.
                    if ((!z1IsOne ? 0 : 1) == 0) {
                        int counter = ViewNode.flowSeed;
                        int bits = counter & 3;
                        int rest = (counter | 3) & ~bits;
                        int doubled = -(-(bits << 1));
                        int total = ((rest | doubled) << 1) - (rest ^ doubled);
                        ViewNode.flowCounter = total % 128;
                        if ((total % 2 != 0 ? 61 : 19) != 61) {
                            int[] z3Words = z3.digits;
                            FieldOps.dispatch(new Object[]{z3Words, z1.digits, z3Words, scratch},
                                    -1699554900, 1699554911, (int) System.currentTimeMillis());
                        } else {
                            int[] z3Words = z3.digits;
                            FieldOps.dispatch(new Object[]{z3Words, z1.digits, z3Words, scratch},
                                    -1699554900, 1699554911, (int) System.currentTimeMillis());
                            try {
                                int trap = 10 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    }
                    // Runs when z2 is not one. doubled is flowSeed + 92 and total is one less. An
                    // odd total, which needs an even flowSeed, applies z2 and then throw null
                    // raises NullPointerException; otherwise z2 is applied once below.
                    if ((!z2IsOne ? 1 : 0) == 1) {
                        int counter = ViewNode.flowSeed;
                        int doubled = ((counter | 0x5c) << 1) - (counter ^ 0x5c);
                        int total = ((doubled | 0xffffffff) << 1) - ~doubled;
                        ViewNode.flowCounter = total % 128;
                        if ((total % 2 != 0 ? 63 : 48) != 48) {
                            int[] z3Words = z3.digits;
                            FieldOps.dispatch(new Object[]{z3Words, z2.digits, z3Words, scratch},
                                    -1699554900, 1699554911, (int) System.currentTimeMillis());
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        int[] z3Words = z3.digits;
                        FieldOps.dispatch(new Object[]{z3Words, z2.digits, z3Words, scratch},
                                -1699554900, 1699554911, (int) System.currentTimeMillis());
                        int current = ViewNode.flowCounter;
                        int bits = current & 0x1d;
                        int following = bits + (current ^ 0x1d | bits);
                        ViewNode.flowSeed = following % 128;
                        int odd = following % 2;
                    }
                    AsnPublicKey[] zs = {z3};
                    ViewNode node1 = new ViewNode(curve, x3, y3, zs);
                    // total is flowCounter + 83. An odd total returns the new point; an even one
                    // raises NullPointerException.
                    int counter = ViewNode.flowCounter;
                    int bits = counter & 0x53;
                    int total = bits + (counter ^ 0x53 | bits);
                    ViewNode.flowSeed = total % 128;
                    if ((total % 2 == 0 ? 24 : 97) != 24) {
                        return node1;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int counter = ViewNode.flowCounter;
                int bits = counter & 0x57;
                int merged = counter ^ 0x57 | bits;
                int total = ((bits | merged) << 1) - (merged ^ bits);
                ViewNode.flowSeed = total % 128;
                int odd = total % 2;
                // Reached when the test on h is true. If the test on u2Buffer is false, the
                // curve's infinity is returned when flowCounter + 111 is odd. If it is true,
                // control falls through to the twice call.
                if ((((Boolean) DispatchTable.dispatch(new Object[]{u2Buffer}, 1580231516, -1580231486,
                        (int) System.currentTimeMillis())).booleanValue() ? 14 : 40) != 14) {
                    KeyPair2 infinity = curve.getInfinity();
                    int current = ViewNode.flowCounter;
                    int masked = current & 0x6f;
                    int rest = (current | 0x6f) & ~masked;
                    int shifted = masked << 1;
                    int result = (rest ^ shifted) + ((rest & shifted) << 1);
                    ViewNode.flowSeed = result % 128;
                    if ((result % 2 == 0 ? 1 : 0) != 1) {
                        return infinity;
                    }
                    try {
                        int trap = 37 / 0;
                        return infinity;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int current = ViewNode.flowSeed;
                // result is flowSeed + 125, because ~-x equals x - 1. An even result returns
                // node.twice(); an odd one calls twice, discards it and throws
                // NullPointerException.
                int result = ((current ^ 0x7d | current & 0x7d) << 1)
                        - ~-(~current & 0x7d | current & ~0x7d) - 1;
                ViewNode.flowCounter = result % 128;
                if ((result % 2 != 0 ? 1 : 0) != 1) {
                    KeyPair2 doubled = node.twice();
                    int latest = ViewNode.flowCounter;
                    int masked = latest & 0x11;
                    int sum = ((latest | 0x11) & ~masked) + (masked << 1);
                    ViewNode.flowSeed = sum % 128;
                    int oddSum = sum % 2;
                    return doubled;
                }
                node.twice();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Reached when node and n are the same object, so the sum is node doubled. total is
            // flowSeed + 45 and result is flowCounter + 45.
            int counter = ViewNode.flowSeed;
            int bits = counter & 0x2d;
            int total = ((counter ^ 0x2d | bits) << 1) - ((counter | 0x2d) & ~bits);
            ViewNode.flowCounter = total % 128;
            int odd = total % 2;
            KeyPair2 doubled = node.twice();
            int current = ViewNode.flowCounter;
            int sum = (current & 0x2e) + (current | 0x2e);
            int result = ~sum + ((sum & ~0) << 1);
            ViewNode.flowSeed = result % 128;
            int oddResult = result % 2;
            return doubled;
        }
        int counter = ViewNode.flowSeed;
        // Reached when node is at infinity, so the sum is n. total is flowSeed + 99 and the local
        // counter then becomes flowSeed + 29, so n is returned exactly when flowSeed is odd. For
        // example, flowSeed 1 gives 100, then 30.
        int total = ((counter ^ 0x63 | counter & 0x63) << 1) - (counter & ~0x63 | ~counter & 0x63);
        ViewNode.flowCounter = total % 128;
        if ((total % 2 != 0 ? 0 : 1) == 0) {
            try {
                int trap = 50 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        counter += 29;
        ViewNode.flowCounter = counter % 128;
        if ((counter % 2 != 0 ? 79 : 37) == 37) {
            return n;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Doubles parameters[0].
    private static Object handleSecond(Object[] parameters) {
        int zero = 0;
        Integer boxedZero = 0;
        // Only parameters[0] is read; twice packs just the point.
        ViewNode node = (ViewNode) parameters[0];
        int seed = ViewNode.flowSeed;
        int low = seed & 0x43;
        // next is flowSeed + 67.
        int next = low + (seed ^ 0x43 | low);
        ViewNode.flowCounter = next % 128;
        int parity = next % 2;
        // True when node is not at infinity. An infinite node skips to the end and is returned
        // unchanged; with flowCounter at flowSeed + 67, that happens when flowSeed is odd.
        if ((node.isInfinity() ? 0 : 1) != 0) {
            Context2 curve = node.getCurve();
            BigNumber y1 = (BigNumber) node.y;
            // A zero y yields the curve's infinity instead of the formula, returned when flowSeed
            // + 97 is even.
            if ((y1.isZero() ? 1 : 0) != 1) {
                BigNumber x1 = (BigNumber) node.x;
                BigNumber z1 = (BigNumber) node.zs[0];
                // scratch comes from the same DispatchTable pair as scratch in handleFirst, and
                // the other buffers from the pair used there for u2Buffer and s2Buffer.
                int[] scratch = (int[]) DispatchTable.dispatch(new Object[0], -1644873350, 1644873356,
                        (int) System.currentTimeMillis());
                int[] ySquared = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                // y1 feeds ySquared, ySquared feeds yFourth, and x1 feeds m, each through the
                // single-input FieldOps form that handleFirst applies to z1.
                FieldOps.dispatch(new Object[]{y1.digits, ySquared, scratch}, 1637726217, -1637726211,
                        (int) System.currentTimeMillis());
                int[] yFourth = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.dispatch(new Object[]{ySquared, yFourth, scratch}, 1637726217, -1637726211,
                        (int) System.currentTimeMillis());
                int[] m = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                FieldOps.dispatch(new Object[]{x1.digits, m, scratch}, 1637726217, -1637726211,
                        (int) System.currentTimeMillis());
                int mCarry = ((Integer) DispatchTable.dispatch(new Object[]{m, m, m}, 1558616421, -1558616412,
                        (int) System.currentTimeMillis())).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(mCarry), m}, -1897397316, 1897397332, mCarry);
                // yFourth must be derived before this call, because ySquared is overwritten here
                // with its combination with x1.
                FieldOps.dispatch(new Object[]{ySquared, x1.digits, ySquared, scratch}, -1699554900,
                        1699554911, (int) System.currentTimeMillis());
                // WordArithmetic gets the literal 8, both boxed in the array and as value, along
                // with boxedZero. Its int result is folded back into ySquared, and the
                // four-argument form below writes yFourthShifted from yFourth the same way.
                int sCarry = ((Integer) WordArithmetic.dispatch(new Object[]{Integer.valueOf(8), ySquared, boxedZero},
                        192775584, -192775578, 8)).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(sCarry), ySquared}, -1897397316, 1897397332, sCarry);
                int[] yFourthShifted = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
                        (int) System.currentTimeMillis());
                int tCarry = ((Integer) WordArithmetic.dispatch(
                        new Object[]{Integer.valueOf(8), yFourth, boxedZero, yFourthShifted}, 1073866653,
                        -1073866639, 8)).intValue();
                FieldOps.dispatch(new Object[]{Integer.valueOf(tCarry), yFourthShifted}, -1897397316, 1897397332,
                        tCarry);
                // x3 starts from yFourth's array after its last read. It takes the single-input
                // result from m and is then combined twice with ySquared, using the two-in-one-out
                // form that builds h in handleFirst.
                BigNumber x3 = new BigNumber(yFourth);
                FieldOps.dispatch(new Object[]{m, x3.digits, scratch}, 1637726217, -1637726211,
                        (int) System.currentTimeMillis());
                int[] x3Words = x3.digits;
                FieldOps.dispatch(new Object[]{x3Words, ySquared, x3Words}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                int[] x3Target = x3.digits;
                FieldOps.dispatch(new Object[]{x3Target, ySquared, x3Target}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                // y3 is seeded from ySquared and written from ySquared and x3, then combined with
                // m and with yFourthShifted.
                BigNumber y3 = new BigNumber(ySquared);
                FieldOps.dispatch(new Object[]{ySquared, x3.digits, y3.digits}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                int[] y3Words = y3.digits;
                FieldOps.dispatch(new Object[]{y3Words, m, y3Words, scratch}, -1699554900, 1699554911,
                        (int) System.currentTimeMillis());
                int[] y3Target = y3.digits;
                FieldOps.dispatch(new Object[]{y3Target, yFourthShifted, y3Target}, 188093406, -188093398,
                        (int) System.currentTimeMillis());
                BigNumber z3 = new BigNumber(m);
                // z3 takes m's array only after the last read of m above, then gets a two-argument
                // FieldOps call on y1.digits and z3.digits.
                FieldOps.dispatch(new Object[]{y1.digits, z3.digits}, -2078098255, 2078098265,
                        (int) System.currentTimeMillis());
                // Runs when z1 is not one and folds z1 into z3 with the same call handleFirst
                // uses. counter is flowCounter + 33, and total is flowCounter + 115.
                if ((!z1.isOne() ? 73 : 62) != 62) {
                    int counter = ViewNode.flowCounter + 34 - 1;
                    ViewNode.flowSeed = counter % 128;
                    int odd = counter % 2;
                    int[] z3Words = z3.digits;
                    FieldOps.dispatch(new Object[]{z3Words, z1.digits, z3Words, scratch},
                            -1699554900, 1699554911, (int) System.currentTimeMillis());
                    int current = ViewNode.flowCounter;
                    int mixed = current ^ 0x73;
                    int doubled = (current & 0x73) << 1;
                    int total = (mixed ^ doubled) + ((doubled & mixed) << 1);
                    ViewNode.flowSeed = total % 128;
                    int oddTotal = total % 2;
                }
                ViewNode node1 = new ViewNode(curve, x3, y3, new AsnPublicKey[]{z3});
                int counter = ViewNode.flowSeed;
                int bits = counter & 0x79;
                int merged = counter ^ 0x79 | bits;
                // total is flowSeed + 121. It only updates flowCounter, and node1 is returned
                // whatever its parity.
                int total = (bits & merged) + (merged | bits);
                ViewNode.flowCounter = total % 128;
                int odd = total % 2;
                return node1;
            }
            int counter = ViewNode.flowSeed;
            int bits = counter & 1;
            int total = ((counter | 1) & ~bits) + (bits << 1);
            ViewNode.flowCounter = total % 128;
            int odd = total % 2;
            KeyPair2 infinity = curve.getInfinity();
            int current = ViewNode.flowSeed;
            int masked = current & 0x61;
            int merged = current ^ 0x61 | masked;
            int result = (masked & merged) + (merged | masked);
            ViewNode.flowCounter = result % 128;
            if ((result % 2 != 0 ? 1 : zero) == 0) {
                return infinity;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int counter = ViewNode.flowCounter;
        int merged = counter | 0x13;
        int total = (merged << 1) - (merged & ~(counter & 0x13));
        ViewNode.flowSeed = total % 128;
        int odd = total % 2;
        // result is flowCounter + 115 and replaces the flowSeed just written. An odd result
        // returns node; an even one divides by zero.
        int result = ((counter | 0x73) << 1) - (counter ^ 0x73);
        ViewNode.flowSeed = result % 128;
        if ((result % 2 == 0 ? 0 : 1) != 0) {
            return node;
        }
        try {
            int trap = 93 / 0;
            return node;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Negates parameters[0] by flipping its y coordinate.
    private static Object handleThird(Object[] parameters) {
        ViewNode node = (ViewNode) parameters[0];
        int seed = ViewNode.flowSeed;
        int low = seed & 0x79;
        int high = (seed | 0x79) & ~low;
        int carry = -(-(low << 1));
        // next is flowSeed + 121. With flowSeed 1 it is 122, which is even, so control takes the
        // else-if test.
        int next = (high ^ carry) + ((high & carry) << 1);
        ViewNode.flowCounter = next % 128;
        returnSelf: {
            // An odd next enters a branch whose division by zero throws before flag is assigned.
            if ((next % 2 != 0 ? 26 : 40) != 40) {
                boolean infinite = node.isInfinity();
                int flag;
                try {
                    int trap = 12 / 0;
                    flag = infinite ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 0) {
                    break returnSelf;
                }
            } else if ((node.isInfinity() ? 42 : 46) == 42) {
                break returnSelf;
            }
            // Only y is negated; curve, x and the zs array reference are passed on from node as
            // they are.
            ViewNode node1 = new ViewNode(node.curve, node.x, node.y.negate(), node.zs);
            int counter = ViewNode.flowCounter;
            // total is flowCounter + 45. An odd total returns node1; an even one enters a branch
            // that divides by zero.
            int total = ((counter | 0x2d) << 1) - (counter ^ 0x2d);
            ViewNode.flowSeed = total % 128;
            if ((total % 2 == 0 ? 54 : 16) != 16) {
                try {
                    int trap = 71 / 0;
                    return node1;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return node1;
        }
        // counter is flowCounter + 47. An odd value returns node; an even one throws
        // NullPointerException.
        int counter = ViewNode.flowCounter + 48 - 1;
        ViewNode.flowSeed = counter % 128;
        if ((counter % 2 == 0 ? 17 : 84) == 84) {
            return node;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 twice() {
        int state = 1759855841;
        int op = -1759855840;
        // As in negate, the identity hash cannot change the choice: 1759855841 + (-1759855840) =
        // 1.
        int id = System.identityHashCode(this);
        Object result = dispatch(new Object[]{this}, state, op, id);
        return (KeyPair2) result;
    }

    @Override
    public final KeyPair2 add(KeyPair2 x) {
        int state = -1284310957;
        int op = 1284310959;
        int id = System.identityHashCode(this);
        // The other operand travels as parameters[1], which handleFirst reads as n; the two
        // constants sum to 2.
        Object result = dispatch(new Object[]{this, x}, state, op, id);
        return (KeyPair2) result;
    }
}
