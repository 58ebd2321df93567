/*
 * Provides null-tolerant equality and hash code helpers that route through a single dispatch
 * method. dispatch combines its integer arguments in a bitwise-arithmetic expression that reduces
 * to first + second. It calls equalsImpl when that sum is 1 and hashCodeImpl otherwise. Both
 * implementations step the shared flowCounter and flowRemainder pair, whose parity decides whether
 * they return a result or reach throw null.
 */
package com.nordarex.tsdk.crypto;

public final class ReflectionDispatch {

    private static int flowCounter;
    private static int flowRemainder = 1;

    public static boolean areEqual(Object left,
                                   Object right) {
        // 1948748902 + (-1948748901) = 1, so dispatch routes to equalsImpl; the timestamp does not
        // affect the choice.
        return (Boolean) dispatch(new Object[]{left, right}, 1948748902, -1948748901, (int) System.currentTimeMillis());
    }

    public static int hashCodeOf(Object value) {
        // These two constants sum to 0, so dispatch routes to hashCodeImpl.
        return ((Integer) dispatch(new Object[]{value}, 1963493470, -1963493470,
                (int) System.currentTimeMillis())).intValue();
    }

    public static Object dispatch(Object[] args, int first, int second, int third) {
        int notFirst = ~first;
        int notSecond = ~second;
        int notThird = ~third;
        // Bit by bit, the three 68-weighted terms reduce to 68 * (second - first), so the total is
        // 69a - 67b + 68(b - a) = first + second and third cancels out; overflow wraps the same
        // way on both sides.
        return first * 69 + second * -67 + (~(first | second) | ~(notFirst | notSecond | notThird) | ~(third | second)) * -68
                + ~(notFirst | notThird | second) * -68
                + (~(notSecond | notThird) | notFirst) * 68 != 1 ? hashCodeImpl(args) : equalsImpl(args);
    }

    private static Object equalsImpl(Object[] args) {
        int zero = 0;
        Object left = args[0];
        Object right = args[1];
        int counter = flowCounter;
        // doubledOr + negatedXor equals flowCounter + 5, so equalsImpl continues only when that
        // sum is odd; with flowCounter at 0 the sum is 5.
        int doubledOr = (counter ^ 5 | counter & 5) << 1;
        int negatedXor = -(counter & ~5 | ~counter & 5);
        int step = (doubledOr & negatedXor) + (doubledOr | negatedXor);
        flowRemainder = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            compare: {
                // Identical references, two nulls included, go straight to TRUE; otherwise TRUE
                // needs both values non-null and left.equals(right).
                if ((left != right ? 87 : 77) == 87) {
                    if ((left != null ? 31 : 2) != 2) {
                        int nullCheckStep = (counter ^ 0x75) + ((counter & 0x75) << 1);
                        flowRemainder = nullCheckStep % 128;
                        int nullCheckParity = nullCheckStep % 2;
                        if ((right != null ? 43 : 77) != 77) {
                            int masked = counter & 0x1d;
                            int combined = counter ^ 0x1d | masked;
                            int equalsStep = (masked & combined) + (combined | masked);
                            flowRemainder = equalsStep % 128;
                            int equalsParity = equalsStep % 2;
                            if ((left.equals(right) ? 90 : 44) != 44) {
                                break compare;
                            }
                        }
                    }
                    int current = flowCounter;
                    int falseMasked = current & 0x6d;
                    int falseCombined = -(-(current ^ 0x6d | falseMasked));
                    // falseStep works out to flowCounter + 109, and FALSE is returned when it is
                    // odd.
                    int falseStep = ((falseMasked | falseCombined) << 1) - (falseCombined ^ falseMasked);
                    flowRemainder = falseStep % 128;
                    if ((falseStep % 2 != 0 ? 1 : zero) != 0) {
                        return Boolean.FALSE;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
            int current = flowCounter;
            int trueMasked = current & 0x35;
            // trueStep equals flowCounter + 53 and only updates flowRemainder before TRUE is
            // returned.
            int trueStep = trueMasked - ~(current ^ 0x35 | trueMasked) - 1;
            flowRemainder = trueStep % 128;
            int trueParity = trueStep % 2;
            return Boolean.TRUE;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object hashCodeImpl(Object[] args) {
        int zero = 0;
        Object value = args[0];
        int remainder = flowRemainder;
        // step is flowRemainder + 113 (0x71), stored into flowCounter modulo 128.
        int step = (remainder ^ 0x71) + ((remainder & 0x71) << 1);
        flowCounter = step % 128;
        int parity = step % 2;
        if ((value == null ? 46 : 37) != 46) {
            int hashCode = value.hashCode();
            int current = flowRemainder;
            int masked = current & 0x55;
            // hashStep is flowCounter + 85, and the value's own hashCode is returned when it is
            // even.
            int hashStep = ((current | 0x55) & ~masked) - ~(masked << 1) - 1;
            flowCounter = hashStep % 128;
            if ((hashStep % 2 != 0 ? 1 : zero) != 1) {
                return hashCode;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int shifted = ((remainder | 0x5e) << 1) - (remainder ^ 0x5e);
        // shifted is flowRemainder + 94 and this line subtracts 1, so nullStep equals
        // flowRemainder + 93.
        int nullStep = ((shifted | 0xffffffff) << 1) - ~shifted;
        int nullRemainder = nullStep % 128;
        flowCounter = nullRemainder;
        // A null value hashes to 0 when nullStep is even and to 1 when it is odd; with
        // flowRemainder at 1, nullStep is 94 and the result is 0.
        int nullHash = (nullStep % 2 == 0 ? 1 : zero) ^ 1;
        nullRemainder += 51;
        flowRemainder = nullRemainder % 128;
        int nullParity = nullRemainder % 2;
        return nullHash;
    }

}
