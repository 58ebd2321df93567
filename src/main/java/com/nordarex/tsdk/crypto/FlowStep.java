/*
 * Computes negation, doubling and addition of curve points held as x, y and a first z coordinate,
 * doing the field arithmetic on int arrays through static calls to Cipher3, Dispatcher2 and
 * IntArrayChecksum. Each public operation packs its operands into an Object array and calls
 * dispatch with a key and seed whose sum picks derive, buildChain or resolve. Two static counters,
 * shared by every instance, are stepped around each operation, and their parity steers branches:
 * the normal paths keep sequence odd and cursor even. Addition hands over to twice() when both
 * operands are the same object, or when its checks on both coordinate differences report true.
 */
package com.nordarex.tsdk.crypto;

/**
 * Concrete point type whose three operations all run through the static dispatch below; the
 * counters and every helper are static, so no per-instance state exists beyond what KeyPair2.Base
 * holds.
 */
public final class FlowStep extends KeyPair2.Base {
    // Counters stepped by the opaque parity checks around each operation.
    private static int sequence = 1;
    /**
     * Starts even while sequence starts odd; every path traced below adds constants that keep
     * cursor even and sequence odd between operations, e.g. derive turns sequence 1 into cursor
     * 110 and then sequence 123. buildChain's entry check reads cursor, derive's reads sequence.
     */
    private static int cursor = 0;

    /**
     * Copies derivedValues into a new AsnPublicKey[] of the same length through Arrays.copyOf, so
     * each element must be an AsnPublicKey or the copy throws ArrayStoreException; the two
     * coordinates are cast the same way and fail with ClassCastException otherwise. buildChain,
     * resolve and derive call it with the z values of the result.
     */
    private FlowStep(Context2 group, Value cipheredValue, Value plainValue, Value[] derivedValues) {
        super(group, (AsnPublicKey) cipheredValue, (AsnPublicKey) plainValue, java.util.Arrays.copyOf(derivedValues, derivedValues.length, AsnPublicKey[].class));
    }

    /**
     * Passes no z values, leaving them to the matching KeyPair2.Base constructor; the same
     * AsnPublicKey casts apply to both coordinates.
     */
    FlowStep(Context2 group, Value cipheredValue, Value plainValue) {
        super(group, (AsnPublicKey) cipheredValue, (AsnPublicKey) plainValue);
    }

    @Override
    public final KeyPair2 negate() {
        // Key and seed sum to 0, so dispatch routes to derive; the identity hash only fills the k
        // argument, which the selector arithmetic cancels out.
        return (KeyPair2) dispatch(new Object[]{this}, 1681030896, -1681030896,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 twice() {
        // Key and seed sum to 2 (1859098325 − 1859098323), which routes to buildChain with this
        // point as args[0].
        return (KeyPair2) dispatch(new Object[]{this}, 1859098325, -1859098323,
                System.identityHashCode(this));
    }

    @Override
    public final KeyPair2 add(KeyPair2 other) {
        // Key and seed sum to 1, which routes to resolve with this point in args[0] and other in
        // args[1]; other is cast only to KeyPair2, but its coordinates are later cast to
        // FieldElement2, so they must be of that type.
        return (KeyPair2) dispatch(new Object[]{this, other}, 190032437, -190032436,
                System.identityHashCode(this));
    }

    // The key pair selects the operation: 1 adds, 2 doubles, anything else negates.
    public static Object dispatch(Object[] args, int key, int seed, int k) {
        int notKey = ~key;
        int notK = ~k;
        int notSeed = ~seed;
        int either = notKey | notSeed;
        // Checked bit by bit over all eight combinations of key, seed and k bits, the three
        // bitwise terms total −867 times the key and seed bits, so selector reduces to key + seed
        // and k never matters. For a bit set in key only, with k clear, the terms give −1734 + 867
        // = −867. Int wrap-around does not break this.
        int selector = key * 868 + seed * 868 + (~(notKey | notK) | ~(notSeed | notK)) * -867
                + (~either | ~(notKey | k) | ~(notSeed | k)) * -1734
                + (~(key | notSeed | k) | (~(seed | notKey | k) | ~(notK | either))) * 867;
        // Selector 1 runs resolve, 2 runs buildChain, and every other value, including the 0 that
        // negate passes, runs derive.
        return selector != 1 ? selector != 2 ? derive(args) : buildChain(args) : resolve(args);
    }

    /**
     * Serves twice(): an infinity point is returned as is, a point whose y is zero yields the
     * curve's infinity, and otherwise new x, y and z are computed in scratch buffers and wrapped
     * in a new FlowStep. Entry needs an even cursor; an odd one only calls isInfinity and reaches
     * throw null, which raises NullPointerException.
     */
    private static Object buildChain(Object[] args) {
        // Boxed once and handed as an argument to the two Dispatcher2 calls that take bufC and
        // bufD below.
        Integer zero = 0;
        KeyPair2 point = (FlowStep) args[0];
        // Adds 51 to cursor; the even cursor that the other paths leave makes entry odd, e.g. 0
        // gives 51, which becomes sequence and selects the branch below.
        int entry = cursor + 52 - 0 - 1;
        sequence = entry % 128;
        if ((entry % 2 == 0 ? 53 : 66) == 66) {
            // Only a finite point goes on; an infinity point skips to the counter update at the
            // end of this branch and is returned unchanged.
            if ((point.isInfinity() ? 0 : 1) != 0) {
                Context2 curve = point.getCurve();
                FieldElement2 y1 = (FieldElement2) point.y;
                // A y of zero takes the infinity branch further down instead of computing
                // coordinates.
                if ((y1.isZero() ? 67 : 13) != 67) {
                    FieldElement2 x1 = (FieldElement2) point.x;
                    FieldElement2 z1 = (FieldElement2) point.zs[0];
                    // Each Dispatcher2 request with key −1585746473 is cast to int[] and used as
                    // scratch: wide comes from the request for 24, the buffers from requests for
                    // 12; wide rides along as the extra last argument of most Cipher3 calls.
                    int[] wide = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(24)}, -1585746473, 1585746509, 24);
                    int[] bufA = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                    int[] bufB = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                    int[] bufC = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                    // bufC is fresh here and read afterwards, so this call fills it from y1's
                    // limbs; the next call fills bufD from bufC the same way, so the order of the
                    // two matters.
                    Cipher3.dispatch(new Object[]{y1.limbs, bufC, wide}, -1448520145,
                            1448520160, (int) System.currentTimeMillis());
                    int[] bufD = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                    Cipher3.dispatch(new Object[]{bufC, bufD, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    // Read once and used twice: to choose zLimbs below and to decide whether z3
                    // takes a final step with z1's limbs.
                    boolean zIsOne = z1.isOne();
                    int[] zLimbs = z1.limbs;
                    // When z1 is not one, bufB is filled from z1's limbs and replaces zLimbs, so
                    // the two calls after this block use that result; when it is one, z1's own
                    // limbs are used directly.
                    if ((!zIsOne ? 54 : 25) != 25) {
                        int state = sequence;
                        // sum is state + 30 and next is sum − 1, because sum | 0xffffffff is −1;
                        // an odd sequence such as 51 gives 80, so cursor stays even.
                        int sum = (state ^ 0x1e) + ((state & 0x1e) << 1);
                        int next = (sum & ~0) + (sum | 0xffffffff);
                        cursor = next % 128;
                        int parity = next % 2;
                        Cipher3.dispatch(new Object[]{zLimbs, bufB, wide}, -1448520145, 1448520160,
                                (int) System.currentTimeMillis());
                        int laterState = cursor;
                        int low = laterState & 0x11;
                        int high = -(-(laterState | 0x11));
                        // low | high equals high and high ^ low equals high − low, so laterNext is
                        // laterState + 17; cursor 80 gives sequence 97, odd again.
                        int laterNext = ((low | high) << 1) - (high ^ low);
                        sequence = laterNext % 128;
                        int laterParity = laterNext % 2;
                        // From here zLimbs is bufB itself, so the second of the two calls below
                        // takes bufB both as an operand and as its last array.
                        zLimbs = bufB;
                    }
                    // Both calls combine x1's limbs with zLimbs under different keys, ending in
                    // bufA and bufB; the call after them joins bufB and bufA back into bufB.
                    Cipher3.dispatch(new Object[]{x1.limbs, zLimbs,
                            bufA}, 727174422, -727174416, (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{x1.limbs, zLimbs,
                            bufB}, -438098529, 438098547, (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufB, bufA, bufB, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    // Each of these three Dispatcher2 calls returns an Integer that is passed,
                    // with the buffer it was computed over, straight into a Cipher3 call under key
                    // 1093074365: bufB here, then bufC, then bufA.
                    int carryA = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), bufB, bufB, bufB}, -527532906,
                            527532949, 12)).intValue();
                    Cipher3.dispatch(new Object[]{Integer.valueOf(carryA), bufB}, 1093074365, -1093074352,
                            carryA);
                    Cipher3.dispatch(new Object[]{bufC, x1.limbs, bufC, wide},
                            2130552993, -2130552986, (int) System.currentTimeMillis());
                    // The boxed zero goes in here beside bufC alone, and in the next call beside
                    // bufD and bufA.
                    int carryB = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), bufC, zero}, 192775584,
                            -192775578, 12)).intValue();
                    Cipher3.dispatch(new Object[]{Integer.valueOf(carryB), bufC}, 1093074365, -1093074352,
                            carryB);
                    int carryC = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), bufD, zero, bufA},
                            1073866653, -1073866639, 12)).intValue();
                    Cipher3.dispatch(new Object[]{Integer.valueOf(carryC), bufA}, 1093074365, -1093074352,
                            carryC);
                    // x3 is built on bufD and then written from bufB; the two calls after it each
                    // pass x3's limbs as first and last array with bufC between them.
                    FieldElement2 x3 = new FieldElement2(bufD);
                    Cipher3.dispatch(new Object[]{bufB, x3.limbs, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    int[] x3First = x3.limbs;
                    Cipher3.dispatch(new Object[]{x3First, bufC, x3First}, 727174422,
                            -727174416, (int) System.currentTimeMillis());
                    int[] x3Second = x3.limbs;
                    Cipher3.dispatch(new Object[]{x3Second, bufC, x3Second}, 727174422,
                            -727174416, (int) System.currentTimeMillis());
                    // y3 starts from bufC, is written from bufC and x3's limbs, then joined with
                    // bufB and finally with bufA, each time as first and last array.
                    FieldElement2 y3 = new FieldElement2(bufC);
                    Cipher3.dispatch(new Object[]{bufC, x3.limbs, y3.limbs},
                            727174422, -727174416, (int) System.currentTimeMillis());
                    int[] y3First = y3.limbs;
                    Cipher3.dispatch(new Object[]{y3First, bufB, y3First, wide}, 2130552993,
                            -2130552986, (int) System.currentTimeMillis());
                    int[] y3Second = y3.limbs;
                    Cipher3.dispatch(new Object[]{y3Second, bufA, y3Second}, 727174422,
                            -727174416, (int) System.currentTimeMillis());
                    // z3 starts from bufB and is joined with y1's limbs; it takes one more step
                    // with z1's limbs only when zIsOne is false.
                    FieldElement2 z3 = new FieldElement2(bufB);
                    Cipher3.dispatch(new Object[]{y1.limbs, z3.limbs},
                            24764134, -24764132, (int) System.currentTimeMillis());
                    if ((!zIsOne ? 0 : 1) != 1) {
                        int state = cursor;
                        int low = state & 0x11;
                        int high = state | 0x11;
                        // Adding low ^ high to twice their AND gives the plain sum, so next is
                        // cursor + 17, turning the even cursor into an odd sequence.
                        int next = (low ^ high) + ((high & low) << 1);
                        sequence = next % 128;
                        int parity = next % 2;
                        int[] z3Limbs = z3.limbs;
                        Cipher3.dispatch(new Object[]{z3Limbs, z1.limbs,
                                z3Limbs, wide}, 2130552993, -2130552986, (int) System.currentTimeMillis());
                        int laterState = cursor;
                        int xored = laterState ^ 0x53;
                        int shifted = -(-((laterState & 0x53) << 1));
                        // xored plus shifted is laterState + 83, odd again for the even cursor.
                        int laterNext = (xored ^ shifted) + ((shifted & xored) << 1);
                        sequence = laterNext % 128;
                        int laterParity = laterNext % 2;
                    }
                    // The result carries the input's curve and the three new coordinates; z3 is
                    // its only z value.
                    FlowStep result = new FlowStep(curve, x3, y3, new Value[]{z3});
                    // exit is sequence + 77, even for an odd sequence, e.g. 97 gives 174 and
                    // cursor 46, and then the result is returned; an odd exit reaches throw null
                    // instead.
                    int exit = sequence + 78 - 1;
                    cursor = exit % 128;
                    if ((exit % 2 != 0 ? 1 : 0) != 1) {
                        return result;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Zero-y path: next is sequence + 71, so an odd sequence like 51 gives 122, cursor
                // stays even and the first branch fetches the infinity point; the other branch
                // fetches it too but then divides by zero, throwing ArithmeticException.
                int state = sequence;
                int low = state & 0x47;
                int high = -(-(state | 0x47));
                int next = (low ^ high) + ((high & low) << 1);
                cursor = next % 128;
                KeyPair2 infinity;
                if ((next % 2 != 0 ? 0 : 1) != 0) {
                    infinity = curve.getInfinity();
                } else {
                    infinity = curve.getInfinity();
                    try {
                        int trap = 0 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                int laterState = sequence;
                // Subtracting ~x and then 1 adds x, so laterNext is sequence + 51; an odd sequence
                // makes it even and infinity is returned, while an odd value would reach 35 / 0.
                int laterNext = (laterState & 0x33) - ~-(-(laterState | 0x33)) - 1;
                cursor = laterNext % 128;
                if ((laterNext % 2 != 0 ? 82 : 62) != 62) {
                    try {
                        int trap = 35 / 0;
                        return infinity;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return infinity;
            }
            // Infinity path: low plus (state ^ 0x5f | low) is state + 95, then state + 97 replaces
            // it, both even for an odd sequence; the point itself is returned, with sequence still
            // as set at entry.
            int state = sequence;
            int low = state & 0x5f;
            int high = -(-(state ^ 0x5f | low));
            int next = (low ^ high) + ((low & high) << 1);
            cursor = next % 128;
            int parity = next % 2;
            int laterLow = state & 0x61;
            int laterNext = laterLow + (state ^ 0x61 | laterLow);
            cursor = laterNext % 128;
            int laterParity = laterNext % 2;
            return point;
        }
        // Reached only when entry is even: isInfinity runs with its result dropped, and throw null
        // raises NullPointerException.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Serves add(): an infinity first operand returns the second, an infinity second operand
     * returns the first, the same object twice returns twice(), and otherwise new coordinates are
     * computed. When the deltaX check reports true, the deltaY check picks between twice() and the
     * curve's infinity. All of this sits behind the hash comparison below.
     */
    private static Object resolve(Object[] args) {
        KeyPair2 point = (FlowStep) args[0];
        int one = 1;
        KeyPair2 other = (KeyPair2) args[1];
        // hash feeds only the comparison that closes this chain; the steps reduce pairs such as (a
        // & b) | (a ^ b) to a | b, so mix4 is 0x4a10e8ac | hash and mix13 is 0x16b1bcb7 + mix10.
        int hash = System.identityHashCode(point);
        int mix1 = 0x4a10e8ac ^ hash;
        int mix2 = ~hash;
        int mix3 = hash & 0x4a10e8ac;
        int mix4 = mix3 & mix1 | mix1 ^ mix3;
        int mix5 = mix4 & 0;
        int mix6 = ~mix4 & ~0;
        int mix7 = mix6 & mix5 | mix5 ^ mix6;
        int mix8 = ~mix7 & 0x70a08055 | 0x8f5f7faa & mix7;
        int mix9 = mix7 & 0x70a08055;
        int mix10 = (mix9 & mix8 | mix8 ^ mix9) * 398;
        int mix11 = (0x16b1bcb7 ^ mix10 | 0x16b1bcb7 & mix10) << 1;
        int mix12 = -(mix10 & 0xe94e4348 | 0x16b1bcb7 & ~mix10);
        int mix13 = (mix11 ^ mix12) + ((mix12 & mix11) << 1);
        int mix14 = ~mix2 & 0x4a10e8ac | 0xb5ef1753 & mix2 | 0x4a10e8ac & mix2;
        int mix15 = mix14 & ~0;
        int mix16 = (~mix14 | mix15) & (mix15 & 0 | ~mix15 & ~0);
        int mix17 = 0xbfff7ffb & mix16 | ~mix16 & 0x40008004;
        int mix18 = mix16 & 0x40008004;
        int mix19 = mix18 & mix17 | mix17 ^ mix18;
        int mix20 = (mix13 ^ 0xf088243a) + ((0xf088243a & mix13) << 1) + (mix19 & 0x30a00051 | mix19 ^ 0x30a00051) * 398;
        // identityHashCode returns the same value for the same object, so hashB equals hash and
        // both sides of the comparison depend on one number.
        int hashB = System.identityHashCode(point);
        int mix21 = ~hashB;
        int mix22 = 0x182ca920 & mix21 | 0xe7d356df & hashB;
        int mix23 = 0x182ca920 & hashB;
        int mix24 = mix22 & mix23 | mix22 ^ mix23;
        int mix25 = mix24 & 0;
        int mix26 = ~mix24 & ~0;
        int mix27 = mix26 & mix25 | mix25 ^ mix26;
        int mix28 = 0x870306c3 & mix27;
        int mix29 = ((mix27 | 0x870306c3) & ~mix28 | mix28) * 576;
        int mix30 = -((mix29 | 0xffffffff) & ~(mix29 & ~0));
        int mix31 = (0xbb5d9222 & mix30) + (mix30 | 0xbb5d9222) - 1;
        int mix32 = hashB & ~0;
        int mix33 = (mix32 | mix21) & ~mix32;
        int mix34 = mix33 & 0x182ca920 | 0x182ca920 ^ mix33;
        int mix35 = mix34 & 0x872727c3 | mix34 ^ 0x872727c3;
        int mix36 = mix35 & 0;
        int mix37 = (~mix35 & ~0 | mix35 & 0) & ~0;
        int mix38 = mix37 & mix36 | mix36 ^ mix37;
        int mix39 = 0x242100 ^ mix38;
        int mix40 = mix38 & 0x242100;
        int mix41 = -~-(-((mix40 & mix39 | mix39 ^ mix40) * 576));
        int mix42 = ((mix31 | mix41) << 1) - (mix41 ^ mix31) - 0 - 1;
        // Only the outcome 0 of this comparison leads into the operations; the outcome 1 jumps to
        // the isInfinity call and throw null at the end of the method.
        if ((mix20 <= (mix42 ^ 0xc6cf36c1) + ((0xc6cf36c1 & mix42) << 1) - 1 ? 1 : 0) == 0) {
            // mix43 is 59 for an infinity point, which sends control to the branch that returns
            // other; mix44 is the non-33 choice there.
            int mix43 = point.isInfinity() ? 59 : 3;
            int mix44 = 23;
            if (mix43 != 59) {
                // A second operand at infinity returns point unchanged; the counter step at the
                // end of this branch decides between that return and 64 / 0.
                if ((other.isInfinity() ? 21 : 39) != 39) {
                    int hashC = System.identityHashCode(point);
                    int mix45 = hashC & ~0;
                    int mix46 = ~mix45;
                    int mix47 = hashC & 0 | (hashC | 0xffffffff) & mix46 & ~0;
                    int mix48 = ~mix47 & 0xf62f9540 | 0x9d06abf & mix47;
                    int mix49 = mix47 & 0xf62f9540;
                    int mix50 = mix49 & mix48 | mix48 ^ mix49;
                    int mix51 = mix50 & ~0;
                    int mix52 = (~mix50 | mix51) & (mix51 & 0 | ~mix51 & ~0);
                    int mix53 = -(-((mix52 & 0x800088a | 0x800088a ^ mix52) * 168));
                    int mix54 = 0x70147aa1 & mix53;
                    int mix55 = (0x70147aa1 ^ mix53 | mix54) << 1;
                    int mix56 = -((mix53 | 0x70147aa1) & ~mix54);
                    int mix57 = (mix55 ^ mix56) + ((mix56 & mix55) << 1);
                    int mix58 = ~hashC;
                    int mix59 = 0xf7fff775 & mix58 | 0x800088a & hashC;
                    int mix60 = 0xf7fff775 & hashC;
                    int mix61 = mix60 & mix59 | mix59 ^ mix60;
                    int mix62 = mix61 & 0;
                    int mix63 = (mix61 | 0xffffffff) & ~(mix61 & ~0) & ~0;
                    int mix64 = (mix63 & mix62 | mix62 ^ mix63) * 168;
                    int mix65 = (~mix64 & mix57 | ~mix57 & mix64) + ((mix57 & mix64) << 1);
                    int mix66 = (mix58 | mix45) & (mix46 & ~0 | mix45 & 0);
                    int mix67 = ~mix66 & 0x95fb7635 | 0x6a0489ca & mix66;
                    int mix68 = mix66 & 0x95fb7635;
                    int mix69 = mix68 & mix67 | mix67 ^ mix68;
                    int mix70 = (mix69 | 0xffffffff) & ~(mix69 & ~0);
                    int mix71 = mix70 & 0x62048140;
                    int mix72 = (mix70 | 0x62048140) & ~mix71;
                    int mix73 = mix72 & mix71 | mix72 ^ mix71;
                    int mix74 = 0xfe2f9dca & hashC;
                    int mix75 = (hashC | 0xfe2f9dca) & ~mix74;
                    int mix76 = mix75 & mix74 | mix75 ^ mix74;
                    int mix77 = mix76 & ~0;
                    int mix78 = (~mix76 | mix77) & (mix77 & 0 | ~mix77 & ~0);
                    int mix79 = ~mix78 & mix73 | ~mix73 & mix78;
                    int mix80 = mix78 & mix73;
                    int mix81 = (mix80 & mix79 | mix79 ^ mix80) * 168;
                    int mix82 = -(~mix81 & ~0 | mix81 & 0);
                    int mix83 = (mix65 & mix82) + (mix82 | mix65);
                    int mix84 = ~mix83 + ((mix83 & ~0) << 1);
                    int hashD = System.identityHashCode(point);
                    int mix85 = ~hashD;
                    int mix86 = 0x211b8024 ^ mix85;
                    int mix87 = 0x211b8024 & mix85;
                    int mix88 = mix87 & mix86 | mix86 ^ mix87;
                    int mix89 = ~mix88 & ~0 | mix88 & 0;
                    int mix90 = 0x3f9fd036 & mix89 | ~mix89 & 0xc0602fc9;
                    int mix91 = mix89 & 0xc0602fc9;
                    int mix92 = mix91 & mix90 | mix90 ^ mix91;
                    int mix93 = 0xfeec7ffb & hashD | 0xfeec7ffb ^ hashD;
                    int mix94 = (mix93 | 0xffffffff) & ~(mix93 & ~0) & ~0 | mix93 & 0;
                    int mix95 = -(-((mix92 & mix94 | mix92 ^ mix94) * -713));
                    int mix96 = (0xcb11db9e ^ mix95) + ((mix95 & 0xcb11db9e) << 1);
                    int mix97 = 0xfeec7ffb & hashD | 0xfeec7ffb ^ hashD;
                    int mix98 = mix97 & ~0;
                    int mix99 = ((~mix97 | mix98) & (~(mix98 & ~0) & (mix98 | 0xffffffff))) * 1426;
                    int mix100 = mix96 & mix99;
                    int mix101 = mix100 + (mix99 ^ mix96 | mix100);
                    int mix102 = hashD & 0;
                    int mix103 = mix85 & ~0;
                    int mix104 = mix102 & mix103 | mix102 ^ mix103;
                    int mix105 = ~mix104 & 0xe0682fe9 | 0x1f97d016 & mix104;
                    int mix106 = mix104 & 0xe0682fe9;
                    int mix107 = mix106 & mix105 | mix105 ^ mix106;
                    int mix108 = -(-(((mix107 | 0xffffffff) & ~(mix107 & ~0)) * 713));
                    int mix109 = ~mix108 & mix101 | ~mix101 & mix108;
                    int mix110 = -(-((mix108 & mix101) << 1));
                    int mix111 = ((mix109 | mix110) << 1) - (mix110 ^ mix109);
                    int state = cursor;
                    // mix112 is cursor + 108 and mix113 is mix112 − 1, since −1 shifted left is −2
                    // and subtracting ~mix112 adds mix112 + 1; an even cursor makes mix113 odd, so
                    // point is returned.
                    int mix112 = (state ^ 0x6c) + ((state & 0x6c) << 1);
                    int mix113 = ((mix112 | 0xffffffff) << 1) - ~mix112;
                    sequence = mix113 % 128;
                    if ((mix113 % 2 != 0 ? 0 : one) != 0) {
                        try {
                            int trap = 64 / 0;
                            return point;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return point;
                }
                // Reference equality only: distinct objects with equal coordinates fall through to
                // the general path, where the deltaX and deltaY checks route them.
                if ((point == other ? 63 : 84) != 84) {
                    int state = cursor;
                    int mix45 = state & 0x77;
                    // mix46 is cursor + 119, odd for an even cursor; twice() then runs buildChain,
                    // which reads the untouched even cursor, and mix48 is cursor + 83 afterwards,
                    // odd, so doubled is returned.
                    int mix46 = mix45 - ~-(-(state ^ 0x77 | mix45)) - 1;
                    sequence = mix46 % 128;
                    int mix47 = mix46 % 2;
                    KeyPair2 doubled = point.twice();
                    int laterState = cursor;
                    int mix48 = (laterState & 0x53) - ~(laterState | 0x53) - 1;
                    sequence = mix48 % 128;
                    if ((mix48 % 2 == 0 ? 81 : 23) == 23) {
                        return doubled;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // General path: both points' coordinates are cast to FieldElement2; three 24-int
                // and two 12-int buffers are requested as scratch.
                Context2 curve = point.getCurve();
                FieldElement2 x1 = (FieldElement2) point.x;
                FieldElement2 y1 = (FieldElement2) point.y;
                FieldElement2 x2 = (FieldElement2) other.getXCoord();
                FieldElement2 y2 = (FieldElement2) other.getYCoord();
                FieldElement2 z1 = (FieldElement2) point.zs[0];
                FieldElement2 z2 = (FieldElement2) other.getZCoord(0);
                int[] wide = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(24)}, -1585746473, 1585746509, 24);
                int[] wideA = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(24)}, -1585746473, 1585746509, 24);
                int[] wideB = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(24)}, -1585746473, 1585746509, 24);
                int[] bufA = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                int[] bufB = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                // When z1 is one, other's x and y limbs serve as alignedX and alignedY; otherwise
                // bufA is filled from z1, joined with x2 into wideB, and in two steps with z1 and
                // y2 into bufA, and those two serve instead.
                boolean z1IsOne = z1.isOne();
                int[] alignedX;
                int[] alignedY;
                if ((z1IsOne ? 68 : 20) != 20) {
                    int state = sequence;
                    // (state & 0x50) + (state | 0x50) is state + 80, so mix45 is sequence + 79 and
                    // cursor is even; mix48 then adds 61, giving an odd sequence.
                    int mix45 = (state & 0x50) + (state | 0x50) - 0 - 1;
                    int mix46 = mix45 % 128;
                    cursor = mix46;
                    int mix47 = mix45 % 2;
                    alignedX = x2.limbs;
                    alignedY = y2.limbs;
                    int mix48 = (mix46 ^ 0x3d) + ((mix46 & 0x3d) << 1);
                    sequence = mix48 % 128;
                    int mix49 = mix48 % 2;
                } else {
                    Cipher3.dispatch(new Object[]{z1.limbs, bufA, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufA, x2.limbs, wideB, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufA, z1.limbs, bufA, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufA, y2.limbs, bufA, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    int state = sequence;
                    // mix45 is sequence + 31, even for an odd sequence, so cursor stays even.
                    int mix45 = (state & 0x20) + (state | 0x20) - 1;
                    cursor = mix45 % 128;
                    int mix46 = mix45 % 2;
                    alignedX = wideB;
                    alignedY = bufA;
                }
                // The mirror step for other's z: when z2 is not one, bufB is filled from z2 and x1
                // is folded into wideA and y1 into bufB; otherwise point's own limbs are used.
                boolean z2IsOne = z2.isOne();
                int[] scaledY;
                int[] scaledX;
                if ((z2IsOne ? 1 : 0) != 1) {
                    Cipher3.dispatch(new Object[]{z2.limbs, bufB, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufB, x1.limbs, wideA, wide},
                            2130552993, -2130552986, (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufB, z2.limbs, bufB, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufB, y1.limbs, bufB, wide}, 2130552993,
                            -2130552986, (int) System.currentTimeMillis());
                    int state = cursor;
                    // Twice the OR minus the XOR is the plain sum, so mix45 is cursor + 77 and
                    // sequence becomes odd.
                    int mix45 = ((state | 0x4d) << 1) - (state ^ 0x4d);
                    sequence = mix45 % 128;
                    int mix46 = mix45 % 2;
                    scaledY = bufB;
                    scaledX = wideA;
                } else {
                    int state = cursor;
                    int mix45 = state & 0x7b;
                    int mix46 = (state | 0x7b) & ~mix45;
                    int mix47 = -(-(mix45 << 1));
                    // mix48 is cursor + 123; both branches pick point's limbs, but the even-parity
                    // one also divides 43 by zero, so it runs only when cursor was odd.
                    int mix48 = (mix46 & mix47) + (mix46 | mix47);
                    sequence = mix48 % 128;
                    if ((mix48 % 2 == 0 ? 0 : 1) != 0) {
                        scaledX = x1.limbs;
                        scaledY = y1.limbs;
                    } else {
                        scaledX = x1.limbs;
                        scaledY = y1.limbs;
                        try {
                            int trap = 43 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                // deltaX and deltaY are fresh buffers, each filled by the same Cipher3 key from
                // one point's scaled value and the other's aligned value, scaled first.
                int[] deltaX = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                Cipher3.dispatch(new Object[]{scaledX, alignedX, deltaX}, 727174422, -727174416,
                        (int) System.currentTimeMillis());
                int[] deltaY = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                Cipher3.dispatch(new Object[]{scaledY, alignedY, deltaY}, 727174422, -727174416,
                        (int) System.currentTimeMillis());
                // When the check on deltaX reports false, new coordinates are computed here; when
                // it reports true, control goes on to the deltaY check after this block.
                if ((((Boolean) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), deltaX}, -1867411362, 1867411371, 12))
                        .booleanValue() ? 1 : 0) != 1) {
                    // bufA is reused here and may be alignedY, so deltaY has to be computed before
                    // this step; bufA is filled from deltaX, joined with deltaX into product, then
                    // with scaledX back into bufA.
                    Cipher3.dispatch(new Object[]{deltaX, bufA, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    int[] product = (int[]) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12)}, -1585746473, 1585746509, 12);
                    Cipher3.dispatch(new Object[]{bufA, deltaX, product, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{bufA, scaledX, bufA, wide}, 2130552993, -2130552986,
                            (int) System.currentTimeMillis());
                    // product is passed in both slots under key 1324014455, and the
                    // IntArrayChecksum call that follows reads scaledY and product into wideA,
                    // which is kept until the final join of wideA and wideB.
                    Cipher3.dispatch(new Object[]{product, product}, 1324014455, -1324014441,
                            (int) System.currentTimeMillis());
                    IntArrayChecksum.dispatch(new Object[]{scaledY, product, wideA}, -880700659, 880700659,
                            (int) System.currentTimeMillis());
                    // The Integer returned for bufA, bufA and product is handed with product to
                    // the next call, after which product becomes y3's starting buffer.
                    int carry = ((Integer) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), bufA, bufA, product}, -527532906,
                            527532949, 12)).intValue();
                    Cipher3.dispatch(new Object[]{Integer.valueOf(carry), product}, 1093074365, -1093074352,
                            carry);
                    // x3 starts on bufB, whose role as scaledY ended with the IntArrayChecksum
                    // call above; it is then written from deltaY and joined once with product.
                    FieldElement2 x3 = new FieldElement2(bufB);
                    Cipher3.dispatch(new Object[]{deltaY, x3.limbs, wide}, -1448520145, 1448520160,
                            (int) System.currentTimeMillis());
                    int[] x3Limbs = x3.limbs;
                    Cipher3.dispatch(new Object[]{x3Limbs, product, x3Limbs}, 727174422,
                            -727174416, (int) System.currentTimeMillis());
                    // y3 starts on product, is written from bufA and x3, then joined with deltaY
                    // into wideB; wideA and wideB are combined into wideA and finally written back
                    // to y3's limbs.
                    FieldElement2 y3 = new FieldElement2(product);
                    Cipher3.dispatch(new Object[]{bufA, x3.limbs, y3.limbs},
                            727174422, -727174416, (int) System.currentTimeMillis());
                    IntArrayChecksum.dispatch(new Object[]{y3.limbs, deltaY, wideB}, -880700659, 880700659,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{wideA, wideB, wideA}, -1159254873, 1159254889,
                            (int) System.currentTimeMillis());
                    Cipher3.dispatch(new Object[]{wideA, y3.limbs}, -84787158, 84787159,
                            (int) System.currentTimeMillis());
                    // z3 starts on deltaX and takes an extra step with z1 only when z1 is not one,
                    // and with z2 only when z2 is not one.
                    FieldElement2 z3 = new FieldElement2(deltaX);
                    if ((!z1IsOne ? 81 : 46) != 46) {
                        int state = sequence;
                        // Twice (state | 0x63) minus (state ^ 0x63) is state + 99, even for an odd
                        // sequence, so the block ending in throw null is skipped and the plain
                        // step below runs.
                        int mix45 = (state | 0x63) << 1;
                        int mix46 = -(state ^ 0x63);
                        int mix47 = ((mix45 | mix46) << 1) - (mix46 ^ mix45);
                        cursor = mix47 % 128;
                        if ((mix47 % 2 != 0 ? 82 : 22) != 22) {
                            int[] z3Limbs = z3.limbs;
                            Cipher3.dispatch(new Object[]{z3Limbs, z1.limbs,
                                    z3Limbs, wide}, 2130552993, -2130552986, (int) System.currentTimeMillis());
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        int[] z3Limbs = z3.limbs;
                        Cipher3.dispatch(new Object[]{z3Limbs, z1.limbs,
                                z3Limbs, wide}, 2130552993, -2130552986, (int) System.currentTimeMillis());
                    }
                    if ((!z2IsOne ? 43 : 1) == 43) {
                        int state = cursor;
                        // XOR plus twice AND is the sum, so mix45 is cursor + 115, odd for an even
                        // cursor, which picks the step without 88 / 0.
                        int mix45 = (state & ~0x73 | ~state & 0x73)
                                + ((state & 0x73) << 1);
                        sequence = mix45 % 128;
                        if ((mix45 % 2 == 0 ? 52 : 31) != 52) {
                            int[] z3Limbs = z3.limbs;
                            Cipher3.dispatch(new Object[]{z3Limbs, z2.limbs,
                                    z3Limbs, wide}, 2130552993, -2130552986, (int) System.currentTimeMillis());
                        } else {
                            int[] z3Limbs = z3.limbs;
                            Cipher3.dispatch(new Object[]{z3Limbs, z2.limbs,
                                    z3Limbs, wide}, 2130552993, -2130552986, (int) System.currentTimeMillis());
                            try {
                                int trap = 88 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        System.identityHashCode(point);
                        System.identityHashCode(point);
                    }
                    Value[] zCoords = {z3};
                    // The result is built before the last check, which compares two values derived
                    // from point's identity hash: when mix76 is greater the result is returned,
                    // otherwise throw null runs.
                    FlowStep result = new FlowStep(curve, x3, y3, zCoords);
                    int hashC = System.identityHashCode(point);
                    int mix45 = hashC & ~0;
                    int mix46 = ~hashC;
                    int mix47 = (mix45 | mix46) & ~mix45;
                    int mix48 = ~mix47 & 0x46c026f6 | 0xb93fd909 & mix47;
                    int mix49 = mix47 & 0x46c026f6;
                    int mix50 = mix49 & mix48 | mix48 ^ mix49;
                    int mix51 = mix50 & ~0;
                    int mix52 = (~mix50 | mix51) & (~(mix51 & ~0) & (mix51 | 0xffffffff));
                    int mix53 = mix52 & 0x91045901 | 0x91045901 ^ mix52;
                    int mix54 = 0xbdfff97f ^ hashC;
                    int mix55 = 0xbdfff97f & hashC;
                    int mix56 = mix54 | mix55;
                    int mix57 = mix56 & ~0;
                    int mix58 = (~mix56 | mix57) & (mix57 & 0 | ~mix57 & ~0);
                    int mix59 = mix53 ^ mix58;
                    int mix60 = mix53 & mix58;
                    int mix61 = -(-((mix60 & mix59 | mix59 ^ mix60) * -252));
                    int mix62 = (0x17458880 ^ mix61) + ((mix61 & 0x17458880) << 1) - 133798147 - 1;
                    int mix63 = hashC & 0;
                    int mix64 = mix46 & ~0;
                    int mix65 = mix63 & mix64 | mix63 ^ mix64;
                    int mix66 = mix65 & 0x46c026f6 | 0x46c026f6 ^ mix65;
                    int mix67 = mix66 ^ 0x95c47977;
                    int mix68 = mix66 & 0x95c47977;
                    int mix69 = ~(mix68 & mix67 | mix67 ^ mix68);
                    int mix70 = mix54 ^ mix55 | mix55 & mix54;
                    int mix71 = mix70 & 0;
                    int mix72 = ~mix70 & ~0;
                    int mix73 = mix72 & mix71 | mix71 ^ mix72;
                    int mix74 = (mix69 & mix73 | mix69 ^ mix73) * 252;
                    int mix75 = mix62 & mix74;
                    int mix76 = mix75 + (mix74 ^ mix62 | mix75);
                    int hashD = System.identityHashCode(point);
                    int mix77 = hashD & ~0;
                    int mix78 = (mix77 | ~hashD) & (mix77 & 0 | ~mix77 & ~0);
                    int mix79 = 0x7b071d06 & mix78;
                    int mix80 = ~mix79 & (0x7b071d06 | mix78);
                    int mix81 = mix79 & mix80 | mix80 ^ mix79;
                    int mix82 = (mix81 | 0xffffffff) & ~(mix81 & ~0);
                    int mix83 = (mix82 & 0x80784059 | mix82 ^ 0x80784059) * 98;
                    int mix84 = 0x722ff54b ^ mix83;
                    int mix85 = (mix83 & 0x722ff54b) << 1;
                    int mix86 = (mix84 & mix85) + (mix85 | mix84);
                    int mix87 = 0x9a785c5d & mix78;
                    int mix88 = (mix78 | 0x9a785c5d) & ~mix87;
                    int mix89 = mix88 & mix87 | mix88 ^ mix87;
                    int mix90 = (mix89 | 0xffffffff) & ~(mix89 & ~0);
                    int mix91 = mix90 & 0x7b071d06 | 0x7b071d06 ^ mix90;
                    int mix92 = 0x6587a3a2 ^ hashD;
                    int mix93 = 0x6587a3a2 & hashD;
                    int mix94 = mix93 & mix92 | mix92 ^ mix93;
                    int mix95 = (mix94 | 0xffffffff) & ~(mix94 & ~0) & ~0 | mix94 & 0;
                    int mix96 = (mix91 & mix95 | mix91 ^ mix95) * -49;
                    int mix97 = mix86 ^ mix96;
                    int mix98 = ((mix96 & mix86 | mix97) << 1) - mix97;
                    int mix99 = 0x7b071d06 & hashD;
                    int mix100 = (hashD | 0x7b071d06) & ~mix99;
                    int mix101 = mix100 & mix99 | mix100 ^ mix99;
                    int mix102 = mix101 & ~0;
                    int mix103 = (mix101 | 0xffffffff) & ((mix102 | 0xffffffff) & ~(mix102 & ~0));
                    int mix104 = mix103 & 0x1a001c04;
                    int mix105 = (mix103 | 0x1a001c04) & ~mix104;
                    int mix106 = -(-((mix105 & mix104 | mix105 ^ mix104) * 49));
                    int mix107 = mix98 & mix106;
                    int mix108 = mix106 ^ mix98 | mix107;
                    if ((mix76 <= ((mix107 | mix108) << 1) - (mix108 ^ mix107) ? 0 : 1) != 0) {
                        return result;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // Equal-x case: mix47 is cursor + 71, odd for an even cursor, so deltaY is checked
                // with the request for 12; an even mix47 would send 64 instead.
                int state = cursor;
                int mix45 = (state ^ 0x47 | state & 0x47) << 1;
                int mix46 = -(~state & 0x47 | state & ~0x47);
                int mix47 = (mix45 & mix46) + (mix46 | mix45);
                sequence = mix47 % 128;
                if ((mix47 % 2 == 0 ? 1 : 0) != 0
                        ? (((Boolean) Dispatcher2.dispatch(new Object[]{Integer.valueOf(64), deltaY}, -1867411362, 1867411371, 64))
                        .booleanValue() ? 84 : 48) != 48
                        : (((Boolean) Dispatcher2.dispatch(new Object[]{Integer.valueOf(12), deltaY}, -1867411362, 1867411371, 12))
                        .booleanValue() ? 51 : 80) != 80) {
                    int laterState = cursor;
                    int mix48 = (laterState ^ 0x78) + ((laterState & 0x78) << 1) - 1;
                    sequence = mix48 % 128;
                    // mix48 is cursor + 119, odd for an even cursor, so twice() runs and mix51,
                    // cursor + 5, decides the return; the other outcome calls twice() and then
                    // throws.
                    if ((mix48 % 2 == 0 ? 47 : 75) == 75) {
                        KeyPair2 doubled = point.twice();
                        int finalState = cursor;
                        int mix49 = finalState & 5;
                        int mix50 = finalState ^ 5 | mix49;
                        int mix51 = ((mix49 | mix50) << 1) - (mix50 ^ mix49);
                        sequence = mix51 % 128;
                        if ((mix51 % 2 == 0 ? 1 : 0) == 0) {
                            return doubled;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    point.twice();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // When the deltaY check reports false, the curve's infinity is returned; mix50 is
                // cursor + 53, which keeps sequence odd.
                KeyPair2 infinity = curve.getInfinity();
                int laterState = cursor;
                int mix48 = laterState & 0x35;
                int mix49 = -(-(laterState ^ 0x35 | mix48));
                int mix50 = (mix48 & mix49) + (mix49 | mix48);
                sequence = mix50 % 128;
                int mix51 = mix50 % 2;
                return infinity;
            }
            // Infinity first operand: mix45 is sequence + 81, even for an odd sequence; the inner
            // step gives sequence + 79, also even, so 33 is chosen and other is returned, while an
            // odd value would pick mix44 and reach throw null.
            int state = sequence;
            int mix45 = (state ^ 0x51) + ((state & 0x51) << 1);
            cursor = mix45 % 128;
            if ((mix45 % 2 == 0 ? 1 : 0) != 0) {
                state += 81;
                int mix46 = state - 1;
                int mix47 = (mix46 & ~0) + (mix46 | 0xffffffff);
                cursor = mix47 % 128;
                if ((mix47 % 2 == 0 ? 33 : mix44) == 33) {
                    return other;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only when the hash comparison at the top yields 1.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Serves negate(): an infinity point is returned as is; otherwise a new FlowStep keeps the
     * curve, x and z values of args[0] and takes y.negate() as its y. Entry needs an odd sequence,
     * whereas buildChain tests cursor.
     */
    private static Object derive(Object[] args) {
        int zero = 0;
        KeyPair2 point = (FlowStep) args[0];
        int state = sequence;
        int low = state & 0x6d;
        // (state | 0x6d) & ~low is state ^ 0x6d, and the subtraction adds low << 1, so next is
        // sequence + 109; from the starting value 1 this gives 110, an even cursor and the
        // negation path.
        int next = ((state | 0x6d) & ~low) - ~-(-(low << 1)) - 1;
        cursor = next % 128;
        if ((next % 2 != 0 ? 21 : 66) != 21) {
            if ((point.isInfinity() ? 1 : zero) != 1) {
                // point.zs goes through the private constructor, which copies it into a new
                // AsnPublicKey[], so the result shares the z elements with point but not the
                // array.
                FlowStep result = new FlowStep(point.curve, point.x,
                        point.y.negate(), point.zs);
                int laterState = cursor;
                // (a & 13) + (a | 13) is a + 13, so cursor 110 gives sequence 123, odd again for
                // the next call.
                int laterNext = (laterState & 0xd) + (laterState | 0xd);
                sequence = laterNext % 128;
                int parity = laterNext % 2;
                return result;
            }
            int laterState = cursor;
            // laterNext, cursor + 117, is replaced at once by cursor + 83, which sequence keeps;
            // both are odd for an even cursor.
            int laterNext = laterState + 118 - 1;
            sequence = laterNext % 128;
            int parity = laterNext % 2;
            int finalNext = (laterState ^ 0x53) + ((laterState & 0x53) << 1);
            sequence = finalNext % 128;
            int finalParity = finalNext % 2;
            return point;
        }
        // Reached only for an even sequence on entry: isInfinity runs, then throw null raises
        // NullPointerException.
        point.isInfinity();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
