/*
 * Builds algorithm instances and indexes them by name in a static map that is filled once when the
 * class loads. The create method adds key1 and key2 and uses the sum to pick either a direct
 * constructor or a private helper. Those cases and helpers share two static counters, branchState
 * and branchSeed. Each one reads one counter and stores a sum modulo 128 in the other, so the
 * sequence of calls made during class loading decides each later value. Some helpers return their
 * instance only when the new counter has a certain parity. The private accessors near the end wrap
 * create with fixed key pairs.
 */
package com.nordarex.tsdk.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the available algorithms, keyed by their names.
 */
public final class KeyRegistry {
    /** One of the SDK's hidden key sets; the table they are decoded from is hidden, so this throws. */
    public static Object lookup(Object[] args, int key, int salt, int seed) {
        throw new UnsupportedOperationException("hidden set table");
    }

    /**
     * Starts at 0 by Java default, while branchState is set to 1 in the static block. Every write
     * to either counter is a non-negative sum taken modulo 128, so both always stay in 0..127.
     */
    private static int branchSeed;
    /**
     * A raw map whose keys come from getName of each built algorithm and whose values are fresh
     * anonymous objects. If two algorithms report the same name, the later put replaces the
     * earlier entry.
     */
    private static final Map registry;
    private static int branchState;

    static {
        // This must run before the first create call below. That call reaches newStandard, which
        // reads branchState: 1 gives next 2, which is even, so it returns.
        branchState = 1;
        registry = new HashMap<>();
        // Each of the twelve puts uses the same key pair as one of the accessors at the end of the
        // class. The order matters because each call moves the counters that the next call reads.
        registry.put(((Algorithm) create(new Object[0], 1067574612, -1067574609, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 1945916073, -1945916071, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 2074506209, -2074506209, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 473106955, -473106949, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], -865292669, 865292670, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], -87110799, 87110810, (int) System.currentTimeMillis())).getName(),
                new Object() {});
        registry.put(((Algorithm) create(new Object[0], -973617316, 973617323, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], -945057812, 945057817, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], -1252959574, 1252959578, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 1422072573, -1422072563, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 497134528, -497134519, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        registry.put(((Algorithm) create(new Object[0], 898915353, -898915345, (int) System.currentTimeMillis()))
                .getName(), new Object() {});
        int seed = KeyRegistry.branchSeed;
        int common = seed & 0x49;
        // (seed & 0x49) + (seed | 0x49) equals seed + 0x49, so seed 34 gives 107 and branchState
        // becomes 107.
        int next = common + (seed ^ 0x49 | common);
        branchState = next % 128;
        int parity = next % 2;
    }

    /**
     * The case numbers are key sums. For example, 1422072573 + -1422072563 = 10 selects
     * newSized512. args is passed only to the helpers. int overflow wraps, and the switch compares
     * the wrapped value.
     */
    public static Object create(Object[] args, int key1, int key2, int noise) {
        int notKey1 = ~key1;
        int notKey2 = ~key2;
        int eitherNot = notKey1 | notKey2;
        int notNoise = ~noise;
        Object result;
        // The selector works out to key1 + key2; the noise argument does not change it.
        switch (key1 * -496 + key2 * -496 + ~eitherNot * 497 + (~(eitherNot | noise) | ~(notKey2 | notNoise | key1)) * 497
                + (~(key1 | notKey2 | noise) | (~(key2 | notKey1) | ~(notKey1 | notNoise))) * 497) {
            case 1:
                result = newSimple(args);
                break;
            case 2:
                {
                    result = new CompactAlgorithm();
                    int sum = KeyRegistry.branchSeed + 69 - 1;
                    // (sum & ~0) + (sum | 0xffffffff) is sum + (-1), so next is branchSeed + 67,
                    // and branchState becomes that modulo 128.
                    int next = (sum & ~0) + (sum | 0xffffffff);
                    KeyRegistry.branchState = next % 128;
                    int parity = next % 2;
                    break;
                }
            case 3:
                result = newStandard(args);
                break;
            case 4:
                {
                    result = new SizedAlgorithm(384);
                    int sum = KeyRegistry.branchState + 46;
                    // The same identity as case 2 gives next = branchState + 45.
                    int next = (sum & ~0) + (sum | 0xffffffff);
                    KeyRegistry.branchSeed = next % 128;
                    int parity = next % 2;
                    break;
                }
            case 5:
                {
                    result = new SizedAlgorithm(256);
                    int state = KeyRegistry.branchState;
                    int xored = state & ~0x51 | ~state & 0x51;
                    int carry = (state & 0x51) << 1;
                    // Because xored and carry added this way give xored + carry, next is
                    // branchState + 0x51.
                    int next = (xored & carry) + (carry | xored);
                    KeyRegistry.branchSeed = next % 128;
                    int parity = next % 2;
                    break;
                }
            case 6:
                result = newShared(args);
                break;
            case 7:
                {
                    result = new SizedAlgorithm(224);
                    int seed = KeyRegistry.branchSeed;
                    // 2*(a|b) - (a^b) equals a + b, so next is branchSeed + 0x31.
                    int next = ((seed | 0x31) << 1) - (seed ^ 0x31);
                    KeyRegistry.branchState = next % 128;
                    int parity = next % 2;
                    break;
                }
            case 8:
                result = newSizedVariant256(args);
                break;
            case 9:
                result = newSizedVariant128(args);
                break;
            case 10:
                result = newSized512(args);
                break;
            case 11:
                {
                    result = new ExtendedAlgorithm();
                    int state = KeyRegistry.branchState;
                    int common = state & 0x15;
                    int doubled = (state ^ 0x15 | common) << 1;
                    int negated = -((state | 0x15) & ~common);
                    // doubled is 2*(state|0x15) and negated is -(state^0x15), and the expression
                    // adds them. next is therefore state + 0x15, so state 10 gives 31.
                    int next = (doubled ^ negated) + ((negated & doubled) << 1);
                    KeyRegistry.branchSeed = next % 128;
                    int parity = next % 2;
                    break;
                }
            // This case is reached by any sum outside 1..11. The defaultAlgorithm key pair sums to
            // 0 and lands here.
            default:
                result = newDefault(args);
                break;
        }
        return result;
    }

    private static Object newSized512(Object[] args) {
        SizedAlgorithm algorithm = new SizedAlgorithm(512);
        int seed = KeyRegistry.branchSeed;
        // next is seed + 0x4b. The method returns at 144 only when next is odd: seed 0 gives 75,
        // which is odd, so it returns.
        int next = (seed ^ 0x4b) + ((seed & 0x4b) << 1);
        branchState = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 0) {
            return algorithm;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newSizedVariant128(Object[] args) {
        SizedVariantAlgorithm algorithm = new SizedVariantAlgorithm(128);
        int seed = KeyRegistry.branchSeed;
        // doubled is 2*(seed|0x73) and negated is -(seed^0x73), so next is seed + 0x73. The 93/29
        // test lets it return when next is odd.
        int doubled = (seed ^ 0x73 | seed & 0x73) << 1;
        int negated = -(~seed & 0x73 | seed & ~0x73);
        int next = (doubled & negated) + (negated | doubled);
        branchState = next % 128;
        if ((next % 2 == 0 ? 93 : 29) != 93) {
            return algorithm;
        }
        try {
            int quotient = 42 / 0;
            return algorithm;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newSizedVariant256(Object[] args) {
        SizedVariantAlgorithm algorithm = new SizedVariantAlgorithm(256);
        int state = KeyRegistry.branchState;
        int common = state & 0x3b;
        int differing = (state | 0x3b) & ~common;
        int carry = common << 1;
        int next = ((differing | carry) << 1) - (differing ^ carry);
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            try {
                int quotient = 62 / 0;
                return algorithm;
            } catch (Throwable e) {
                throw e;
            }
        }
        return algorithm;
    }

    private static Object newShared(Object[] args) {
        int seed = KeyRegistry.branchSeed;
        int common = seed & 0x6f;
        int combined = seed ^ 0x6f | common;
        // (common ^ combined) + ((combined & common) << 1) is common + combined, which equals seed
        // + 0x6f. Seed 34 gives 145, and branchState becomes 17.
        int next = (common ^ combined) + ((combined & common) << 1);
        branchState = next % 128;
        int parity = next % 2;
        // Key pair sum 1 is passed to AlgorithmFactory.create. The cast throws ClassCastException
        // if that call returns anything other than a SharedAlgorithm.
        SharedAlgorithm algorithm = (SharedAlgorithm) AlgorithmFactory.create(new Object[0], -1401308082, 1401308083,
                (int) System.currentTimeMillis());
        int currentSeed = KeyRegistry.branchSeed;
        // sum is currentSeed + 42 and nextSum is sum - 1, so branchState becomes (currentSeed +
        // 41) % 128. The method returns at 204 when nextSum is odd.
        int sum = ((currentSeed | 0x2a) << 1) - (currentSeed ^ 0x2a);
        int nextSum = ((sum | 0xffffffff) << 1) - ~sum;
        branchState = nextSum % 128;
        if ((nextSum % 2 != 0 ? 1 : 0) == 1) {
            return algorithm;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newStandard(Object[] args) {
        StandardAlgorithm algorithm = new StandardAlgorithm();
        // next works out to branchState + 1 and is stored in branchSeed. The method returns only
        // when next is even, as with state 1 giving 2.
        int sum = branchState + 3 - 1;
        int next = (sum & ~0) + (sum | 0xffffffff);
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 1) {
            return algorithm;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newSimple(Object[] args) {
        SimpleAlgorithm algorithm = new SimpleAlgorithm();
        int state = KeyRegistry.branchState;
        int common = state & 0x2d;
        // (state ^ 0x2d) + 2*(state & 0x2d) equals state + 0x2d. The 16/63 test lets it return
        // when next is even.
        int next = ((state | 0x2d) & ~common) + (common << 1);
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 16 : 63) != 16) {
            return algorithm;
        }
        try {
            int quotient = 29 / 0;
            return algorithm;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object newDefault(Object[] args) {
        DefaultAlgorithm algorithm = new DefaultAlgorithm();
        int state = KeyRegistry.branchState;
        int xored = state ^ 0x5d;
        // The double negation leaves (state & 0x5d) << 1, so next is state + 0x5d. The method
        // returns when next is even: state 69 gives 162.
        int carry = -(-((state & 0x5d) << 1));
        int next = (xored & carry) + (carry | xored);
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 0) {
            return algorithm;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Each accessor fixes a key pair whose sum picks a case in create and casts the result to
     * Algorithm. Here 898915353 + -898915345 = 8 selects newSizedVariant256.
     */
    private static Algorithm sizedVariant256() {
        return (Algorithm) create(new Object[0], 898915353, -898915345, (int) System.currentTimeMillis());
    }

    private static Algorithm sizedVariant128() {
        return (Algorithm) create(new Object[0], 497134528, -497134519, (int) System.currentTimeMillis());
    }

    private static Algorithm sized512() {
        return (Algorithm) create(new Object[0], 1422072573, -1422072563, (int) System.currentTimeMillis());
    }

    private static Algorithm sized384() {
        return (Algorithm) create(new Object[0], -1252959574, 1252959578, (int) System.currentTimeMillis());
    }

    private static Algorithm sized256() {
        return (Algorithm) create(new Object[0], -945057812, 945057817, (int) System.currentTimeMillis());
    }

    private static Algorithm sized224() {
        return (Algorithm) create(new Object[0], -973617316, 973617323, (int) System.currentTimeMillis());
    }

    private static Algorithm extended() {
        return (Algorithm) create(new Object[0], -87110799, 87110810, (int) System.currentTimeMillis());
    }

    private static Algorithm simple() {
        return (Algorithm) create(new Object[0], -865292669, 865292670, (int) System.currentTimeMillis());
    }

    /**
     * shared is the one public accessor here, and its pair sums to 6, which goes to newShared.
     */
    public static Algorithm shared() {
        return (Algorithm) create(new Object[0], 473106955, -473106949, (int) System.currentTimeMillis());
    }

    /**
     * This pair sums to 0, so create falls through to its default case and calls newDefault.
     */
    private static Algorithm defaultAlgorithm() {
        return (Algorithm) create(new Object[0], 2074506209, -2074506209, (int) System.currentTimeMillis());
    }

    private static Algorithm compact() {
        return (Algorithm) create(new Object[0], 1945916073, -1945916071, (int) System.currentTimeMillis());
    }

    private static Algorithm standard() {
        return (Algorithm) create(new Object[0], 1067574612, -1067574609, (int) System.currentTimeMillis());
    }
}
