/*
 * Immutable pair of two strings whose accessors, equals and hashCode all route through one static
 * dispatch method. Each caller passes two int keys whose sum picks the operation, plus a seed the
 * dispatcher ignores. Hashing and equality work per component, and the string-level hashing and
 * comparison go back through dispatch. Every call, on any instance, rewrites the two shared static
 * counters.
 */
package com.nordarex.tsdk.crypto;

/**
 * Pair of strings with value-based equality and hashing.
 */
public final class StringPair extends TagBase {

    // Counters behind the opaque branches: primaryState stays even and secondaryState odd,
    // so the branches that divide by zero or throw null are never taken.
    private static int primaryState;
    private static int secondaryState = 1;
    /**
     * Stored as given without null checks; hashString and stringsEqual test for null themselves.
     */
    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Runs the operation selected by key + salt; seed is not used.
     */
    public static Object dispatch(Object[] args, int key, int salt, int seed) {
        // Only the sum of key and salt matters. For example, getFirst passes -2140294322 and
        // 2140294322, which sum to 0 and fall to the default case.
        int selector = key + salt;
        switch (selector) {
            case 1: {
                StringPair pair = (StringPair) args[0];
                // Every counter update is reduced mod 128 from a non-negative sum, so both
                // counters always stay in 0..127.
                int step = secondaryState + 13;
                primaryState = step % 128;
                // The result is hashOf(first) + 31 * hashOf(second), the usual two-field hash
                // formula, and it wraps on int overflow. For "a" and "b" it is 97 + 98 * 31 =
                // 3135.
                int firstHash = hashOf(pair.first);
                int secondHash = hashOf(pair.second) * 31;
                step = primaryState + 69;
                secondaryState = step % 128;
                return firstHash + secondHash;
            }
            case 2:
                return hashString(args);
            case 3:
                return pairEquals(args);
            case 4:
                return stringsEqual(args);
            case 5:
                return getSecondValue(args);
            default:
                return getFirstValue(args);
        }
    }

    private static Object hashString(Object[] args) {
        String value = (String) args[0];
        int step = primaryState + 105;
        int state = step % 128;
        secondaryState = state;
        if (step % 2 == 0) {
            int trap = 20 / 0;
        }
        // A non-null string hashes to its own String.hashCode, so equal strings give equal
        // component hashes.
        if (value != null) {
            int hash = value.hashCode();
            step = primaryState + 95;
            secondaryState = step % 128;
            if (step % 2 == 0) {
                int trap = 34 / 0;
            }
            return hash;
        }
        step = state + 83;
        primaryState = step % 128;
        if (step % 2 == 0) {
            return 1;
        }
        throw null;
    }

    private static Object getFirstValue(Object[] args) {
        StringPair pair = (StringPair) args[0];
        int state = secondaryState;
        primaryState = (state + 25) % 128;
        String value = pair.first;
        int step = state + 93;
        primaryState = step % 128;
        if (step % 2 == 0) {
            return value;
        }
        throw null;
    }

    private static Object getSecondValue(Object[] args) {
        StringPair pair = (StringPair) args[0];
        int step = primaryState + 39;
        int state = step % 128;
        secondaryState = state;
        String value = pair.second;
        step = state + 49;
        primaryState = step % 128;
        if (step % 2 == 0) {
            return value;
        }
        throw null;
    }

    private static Object pairEquals(Object[] args) {
        // args[0] is the receiver and args[1] is the object passed to equals, which may be null or
        // of any type.
        StringPair pair = (StringPair) args[0];
        Object other = args[1];
        int state = primaryState;
        int step = state + 33;
        secondaryState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (!(other instanceof StringPair)) {
            step = state + 113;
            int next = step % 128;
            secondaryState = next;
            boolean result = step % 2 == 0;
            step = next + 13;
            primaryState = step % 128;
            return result;
        }
        StringPair otherPair = (StringPair) other;
        // The same reference skips both field comparisons and goes straight to the TRUE return.
        if (otherPair != pair) {
            step = state + 21;
            secondaryState = step % 128;
            if (step % 2 == 0) {
                strEquals(pair.first, otherPair.first);
                throw null;
            }
            // The first components are compared before the second ones, and a mismatch returns
            // FALSE without comparing the second components.
            if (!strEquals(pair.first, otherPair.first)) {
                step = primaryState + 39;
                secondaryState = step % 128;
                return Boolean.FALSE;
            }
            step = primaryState + 107;
            secondaryState = step % 128;
            if (step % 2 == 0) {
                strEquals(pair.second, otherPair.second);
                throw null;
            }
            if (!strEquals(pair.second, otherPair.second)) {
                step = primaryState + 39;
                secondaryState = step % 128;
                return Boolean.FALSE;
            }
        }
        step = secondaryState + 91;
        primaryState = step % 128;
        return Boolean.TRUE;
    }

    private static Object stringsEqual(Object[] args) {
        String left = (String) args[0];
        String right = (String) args[1];
        int step = secondaryState + 25;
        int state = step % 128;
        primaryState = state;
        if (step % 2 != 0) {
            int trap = 76 / 0;
        }
        // Identical references, including both null, take the equal path without calling
        // String.equals.
        if (left == right) {
            step = state + 65;
            secondaryState = step % 128;
            step = state + 119;
            secondaryState = step % 128;
            if (step % 2 != 0) {
                return Boolean.TRUE;
            }
            throw null;
        }
        if (left != null) {
            step = state + 119;
            secondaryState = step % 128;
            // Both values are non-null here, so String.equals gives the content comparison.
            if (right != null) {
                boolean equal = left.equals(right);
                step = primaryState + 73;
                secondaryState = step % 128;
                return equal;
            }
        }
        // Reached when exactly one side is null.
        step = secondaryState + 3;
        primaryState = step % 128;
        if (step % 2 == 0) {
            return Boolean.FALSE;
        }
        throw null;
    }

    private static boolean strEquals(String left, String right) {
        // The keys sum to 4, which selects stringsEqual. The timestamp seed has no effect on the
        // result.
        return (Boolean) dispatch(new Object[]{left, right}, 672400176, -672400172, (int) System.currentTimeMillis());
    }

    private static int hashOf(String value) {
        // The keys sum to 2, which selects hashString, and the boxed Integer result is unwrapped.
        return ((Integer) dispatch(new Object[]{value}, -1012712026, 1012712028, (int) System.currentTimeMillis())).intValue();
    }

    public final String getFirst() {
        // The keys sum to 0, which selects the default case, getFirstValue.
        return (String) dispatch(new Object[]{this}, -2140294322, 2140294322, System.identityHashCode(this));
    }

    public final String getSecond() {
        // The keys sum to 5, which selects getSecondValue.
        return (String) dispatch(new Object[]{this}, -2123292659, 2123292664, System.identityHashCode(this));
    }

    @Override
    public final boolean equals(Object other) {
        // The keys sum to 3, which selects pairEquals with this instance as args[0].
        return (Boolean) dispatch(new Object[]{this, other}, -512562153, 512562156, System.identityHashCode(this));
    }

    @Override
    public final int hashCode() {
        // The keys sum to 1, which selects the inline component hash in case 1.
        return ((Integer) dispatch(new Object[]{this}, 956693361, -956693360, System.identityHashCode(this))).intValue();
    }
}
