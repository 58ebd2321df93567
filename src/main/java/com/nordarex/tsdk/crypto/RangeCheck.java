package com.nordarex.tsdk.crypto;

import kotlin.ranges.LongRange;

public final class RangeCheck {

    public static final boolean check(Long value) {
        return checkInternal(value);
    }

    private static final boolean checkInternal(Long value) {
        // A missing value passes; a present one must lie within 0..999999999999
        if (value != null && !new LongRange(0L, 999999999999L).contains(value.longValue())) {
            return false;
        }
        return true;
    }
}
