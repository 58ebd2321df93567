/*
 * Feeds two or three int arrays through a fixed chain of ArgResolver and ArgDispatcher calls. Both
 * update overloads enter through dispatch with a constant key pair and the current time as the
 * last argument. dispatch either runs its own three-array path or hands off to alternate. Each
 * path builds a sum from partial values taken at offsets 0, 6 and 18, then passes that sum plus an
 * encoded value from a helper buffer to a final dispatcher call. The two static counters are
 * shared by all calls and only steer which branch or argument set runs. Each path returns null or
 * throws.
 */
package com.nordarex.tsdk.crypto;

public abstract class IntArrayChecksum {
    /**
     * Both counters start at 1 and 0 and are only ever set to a nonnegative sum mod 128, so they
     * stay within 0..127.
     */
    private static int focusState = 1;
    private static int valueState;

    public static void update(int[] cs, int[] input) {
        // These keys add up to 1, which dispatch routes to alternate, so only the slots for cs and
        // input are read.
        dispatch(new Object[]{cs, input}, 606176560, -606176559, (int) System.currentTimeMillis());
    }

    public static void update(int[] a, int[] b, int[] c) {
        // These keys add up to 0, which selects the three-array path in dispatch; that path casts
        // all three slots.
        dispatch(new Object[]{a, b, c}, -880700659, 880700659, (int) System.currentTimeMillis());
    }

    /**
     * This is the two-array path. It builds the same offset 0/6/18 sum as dispatch, but from input
     * alone, and has no source/other comparison.
     */
    private static Object alternate(Object[] parameters) {
        int[] cs = (int[]) parameters[0];
        int[] input = (int[]) parameters[1];

        focusState = (valueState + 81) % 128;
        ArgResolver.resolve(new Object[]{cs, input}, -1389609862, 1389609883, (int) System.currentTimeMillis());
        ArgResolver.resolve(new Object[]{cs, input}, 1527850855, -1527850828, (int) System.currentTimeMillis());
        int c0i = ((Integer) ArgResolver.resolve(new Object[]{input, input}, -867836540, 867836547,
                (int) System.currentTimeMillis())).intValue();
        int c1i = ((Integer) ArgResolver.resolve(new Object[]{input, Integer.valueOf(0), input, Integer.valueOf(6),
                Integer.valueOf(0)}, -1310987709, 1310987709, 0)).intValue();
        int c2i = ((Integer) ArgResolver.resolve(new Object[]{input, Integer.valueOf(18), input, Integer.valueOf(12),
                Integer.valueOf(c0i + c1i)}, -1310987709, 1310987709, 18)).intValue();
        int sum = c0i + c2i;

        // The Boolean result below is unboxed and then dropped; a null result would throw a
        // NullPointerException at the unboxing.
        int[] scratch = (int[]) ArgResolver.resolve(new Object[0], -1099021077, 1099021107,
                (int) System.currentTimeMillis());
        ((Boolean) ArgResolver.resolve(new Object[]{cs, cs, scratch}, 248928231, -248928227,
                (int) System.currentTimeMillis())).booleanValue();
        int[] buffer = (int[]) ArgResolver.resolve(new Object[0], 902126304, -902126272,
                (int) System.currentTimeMillis());
        ArgResolver.resolve(new Object[]{scratch, buffer}, -1389609862, 1389609883, (int) System.currentTimeMillis());
        int encoded = ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(12), buffer, input,
                Integer.valueOf(6)}, 185501673, -185501654, 12)).intValue();
        ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(24), Integer.valueOf(encoded + sum), input,
                Integer.valueOf(18)}, 1136898808, -1136898805, 24)).intValue();

        // valueState starts at 0 and only the three-array path changes it. Until that path runs,
        // step is 37, which is odd, so this method returns null.
        int step = valueState + 37;
        focusState = step % 128;
        if (step % 2 != 0) {
            return null;
        }
        // An even step deliberately ends in a NullPointerException
        throw null;
    }

    /**
     * The branch key reduces to cc + option0. The OR joins two disjoint terms, (~cc & input) and
     * (option0 & ~input), so it equals their sum. Then 979·(option0&input) + 979·(option0&~input)
     * gives 979·option0, and 979·(~cc&input) − 979·(cc|input) gives −979·cc, which leaves cc +
     * option0. input never affects the route: 606176560 + (−606176559) = 1.
     */
    public static Object dispatch(Object[] cs, int cc, int option0, int input) {
        int notOption0 = ~option0;
        int notInput = ~input;
        Object result;
        // Routes to alternate() when the mixed key evaluates to 1
        if (cc * 980 + option0 * -978 + ~(notOption0 | notInput) * 979 + (cc | input) * -979
                + (~(cc | notInput) | ~(notOption0 | input)) * 979 != 1) {
            // cs needs at least three elements, each an int[], or the array access or the casts
            // throw.
            int[] source = (int[]) cs[0];
            int[] other = (int[]) cs[1];
            int[] target = (int[]) cs[2];

            valueState = (focusState + 33) % 128;
            ArgResolver.resolve(new Object[]{source, other, target}, 1049618360, -1049618358,
                    (int) System.currentTimeMillis());
            ArgResolver.resolve(new Object[]{source, other, target, Integer.valueOf(12)}, 1306350691, -1306350676, 12);
            int c0i = ((Integer) ArgResolver.resolve(new Object[]{target, target}, -867836540, 867836547,
                    (int) System.currentTimeMillis())).intValue();
            int c1i = ((Integer) ArgResolver.resolve(new Object[]{target, Integer.valueOf(0), target,
                    Integer.valueOf(6), Integer.valueOf(0)}, -1310987709, 1310987709, 0)).intValue();
            int c2i = ((Integer) ArgResolver.resolve(new Object[]{target, Integer.valueOf(18), target,
                    Integer.valueOf(12), Integer.valueOf(c0i + c1i)}, -1310987709, 1310987709, 18)).intValue();
            int sum = c0i + c2i;

            int[] scratchA = (int[]) ArgResolver.resolve(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            int[] scratchB = (int[]) ArgResolver.resolve(new Object[0], -1099021077, 1099021107,
                    (int) System.currentTimeMillis());
            boolean mismatch;
            // mismatch is set when the two checks on source and other disagree; each check writes
            // to its own scratch array.
            if (((Boolean) ArgResolver.resolve(new Object[]{source, source, scratchA}, 248928231, -248928227,
                    (int) System.currentTimeMillis())).booleanValue()
                    != ((Boolean) ArgResolver.resolve(new Object[]{other, other, scratchB}, 248928231, -248928227,
                    (int) System.currentTimeMillis())).booleanValue()) {
                int state = valueState;
                focusState = (state + 111) % 128;
                focusState = (state + 83) % 128;
                mismatch = true;
            } else {
                focusState = (valueState + 67) % 128;
                mismatch = false;
            }

            int[] buffer = (int[]) ArgResolver.resolve(new Object[0], 902126304, -902126272,
                    (int) System.currentTimeMillis());
            ArgResolver.resolve(new Object[]{scratchA, scratchB, buffer}, 1049618360, -1049618358,
                    (int) System.currentTimeMillis());
            int encoded;
            if (mismatch) {
                // The parity of valueState + 101 picks the argument set: an odd step gives (12,
                // 6), an even step gives (48, 19). For example, valueState 2 gives step 103, which
                // is odd, so (12, 6) is used.
                int step = valueState + 101;
                focusState = step % 128;
                if (step % 2 != 0) {
                    encoded = ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(12), buffer, target,
                            Integer.valueOf(6)}, -1992375441, 1992375454, 12)).intValue();
                } else {
                    encoded = ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(48), buffer, target,
                            Integer.valueOf(19)}, -1992375441, 1992375454, 48)).intValue();
                }
                valueState = (focusState + 63) % 128;
            } else {
                encoded = ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(12), buffer, target,
                        Integer.valueOf(6)}, 185501673, -185501654, 12)).intValue();
                focusState = (valueState + 117) % 128;
            }

            ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(24), Integer.valueOf(sum + encoded), target,
                    Integer.valueOf(18)}, 1136898808, -1136898805, 24)).intValue();
            // The final call's Integer result is unboxed and dropped, so both branches end with a
            // null result.
            result = null;
        } else {
            result = alternate(cs);
        }
        return result;
    }
}
