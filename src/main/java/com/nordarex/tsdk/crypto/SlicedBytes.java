/*
 * Parses a length-prefixed byte array into its payload when constructed. bytes() returns that
 * payload through the static invoke and resolve. route is never written in this class, so it stays
 * 1.
 */
package com.nordarex.tsdk.crypto;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SlicedBytes {

    private static int marker = 0;
    private static int route = 1;

    public static Object invoke(Object[] args, int i, int i1, int i2) {
        // The three int arguments are ignored; only args[0], the instance, is used.
        return resolve(args);
    }

    private static Object resolve(Object[] policyReader) {
        SlicedBytes slicedBytes = (SlicedBytes) policyReader[0];
        int i = route;
        int firstSum = (i ^ 55) + ((i & 55) << 1);
        marker = firstSum % 128;
        byte[] slice = slicedBytes.slice;
        if (firstSum % 2 != 0) {
            int failure = 60 / 0;
        }
        int low = i & 95;
        // firstSum is route + 55 and windowStart is route + 95. With route at 1 these are 56 and
        // 96, both even, so slice is returned.
        int windowStart = low - ~((i ^ 95) | low) - 1;
        marker = windowStart % 128;
        if (windowStart % 2 == 0) {
            return slice;
        }
        throw null;
    }

    // The first byte gives the length of the payload that follows it.
    public SlicedBytes(@Nullable byte[] bytes) throws InvalidArgument {
        // bytes[0] is a signed byte, so 0x80 and above count as negative. For {3, a, b, c}, 3 < 4
        // holds and IntRange(1, 3) gives {a, b, c}. For {3, a, b}, the check fails and
        // InvalidArgument is thrown, as it is for null or empty input.
        if (bytes != null && bytes.length > 0 && (int) bytes[0] < bytes.length) {
            this.slice = ArraysKt.sliceArray(bytes, new IntRange(1, (int) bytes[0]));
            return;
        }
        throw new InvalidArgument(39);
    }

    @Nullable
    public byte[] cachedBytes() {
        int i = route;
        int doubled = ((i ^ 51) | (i & 51)) << 1;
        int negated = -((i & ~51) | (~i & 51));
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        marker = sum % 128;
        int parity = sum % 2;
        byte[] bytes = this.cached;
        int next = i + 97;
        marker = next % 128;
        if (next % 2 == 0) {
            return bytes;
        }
        throw null;
    }

    @NotNull
    public final byte[] bytes() {
        return (byte[]) invoke(new Object[]{this}, 953184608, -953184608, System.identityHashCode(this));
    }

    @NotNull
    private final byte[] slice;
    @Nullable
    private byte[] cached;
}
