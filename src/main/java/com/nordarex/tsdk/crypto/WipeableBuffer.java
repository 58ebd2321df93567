/*
 * Holds two nullable byte arrays and overwrites them on close. The public getters and setters pack
 * the instance, plus the new array for setters, into an Object array for dispatch. dispatch
 * selects an accessor by key plus offset: 1 reads primary, 2 stores secondary, 3 reads secondary,
 * and any other sum stores primary. close fills each non-null array in place with random bytes and
 * then clears the field, so arrays handed in or out earlier are scrambled too; implementing
 * Closeable lets try-with-resources trigger this. The static remainders branchState and
 * branchCounter are shared by all instances and rewritten by each accessor and by close.
 */
package com.nordarex.tsdk.crypto;

import java.io.Closeable;

import kotlin.random.Random;

import org.jetbrains.annotations.Nullable;

public class WipeableBuffer implements Closeable {
    private static int branchState = 1;
    private static int branchCounter;
    @Nullable
    private byte[] primary;
    @Nullable
    private byte[] secondary;

    // Routes the call to a field accessor, chosen by the key arguments.
    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        int i3 = ~key;
        int i4 = ~salt;
        int i5 = ~(~offset | key);
        // This reduces to key + offset, and salt drops out. setSecondary's 780582639 and
        // -780582637 give 2, getSecondary's -1918104617 and 1918104620 give 3, setPrimary's pair
        // gives 0 and getPrimary's gives 1.
        int i6 = key * 55 + offset * -107 + (~(i3 | offset) | ~(i4 | offset)) * -108
                + (~(key | i4) | (~(i3 | salt) | i5)) * 54
                + (salt | i5) * 54;
        Object result;
        if (i6 != 1) {
            // The nested conditional tests 2 and then 3, so every sum other than 1, 2 or 3,
            // including negative sums, stores primary.
            result = i6 != 2 ? i6 != 3 ? storePrimary(args) : loadSecondary(args) : storeSecondary(args);
        } else {
            WipeableBuffer buffer = (WipeableBuffer) args[0];
            int state = WipeableBuffer.branchState;
            int i7 = (state & ~0x51 | ~state & 0x51) + ((state & 0x51) << 1);
            branchCounter = i7 % 128;
            int i8 = i7 % 2;
            // Returns the live array, so a caller who changes it is changing the array that close
            // will later overwrite.
            result = buffer.primary;
            int i9 = (state & 0x54) + (state | 0x54);
            int i10 = ~i9 + ((i9 & ~0) << 1);
            branchCounter = i10 % 128;
            int i11 = i10 % 2;
        }
        return result;
    }

    private static Object storePrimary(Object[] args) {
        WipeableBuffer buffer = (WipeableBuffer) args[0];
        byte[] bytes = (byte[]) args[1];
        int state = WipeableBuffer.branchState;
        int i = state & 0x4b;
        int i1 = -(-(state ^ 0x4b | i));
        int i2 = (i ^ i1) + ((i & i1) << 1);
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
        // Replaces the reference only. An array previously held here is dropped without being
        // randomized.
        buffer.primary = bytes;
        int i4 = state + 40 - 1;
        branchCounter = i4 % 128;
        if ((i4 % 2 != 0 ? 42 : 99) != 42) {
            // The setter paths return null because dispatch has to yield an Object.
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object loadSecondary(Object[] args) {
        WipeableBuffer buffer = (WipeableBuffer) args[0];
        int state = WipeableBuffer.branchState;
        int i = state + 15 - 1 - 0 - 1;
        branchCounter = i % 128;
        int i1 = i % 2;
        byte[] secondary = buffer.secondary;
        int i2 = state + 80 - 0 - 1;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 62 : 26) != 26) {
            try {
                int i3 = 99 / 0;
                return secondary;
            } catch (Throwable e) {
                throw e;
            }
        }
        return secondary;
    }

    private static Object storeSecondary(Object[] args) {
        WipeableBuffer buffer = (WipeableBuffer) args[0];
        byte[] bytes = (byte[]) args[1];
        int counter = WipeableBuffer.branchCounter;
        int i = counter & 0x27;
        int i1 = (counter | 0x27) & ~i;
        int i2 = -(-(i << 1));
        int i3 = (i1 ^ i2) + ((i1 & i2) << 1);
        int i4 = branchState = i3 % 128;
        int i5 = i3 % 2;
        // This is the same by-reference store as storePrimary. Passing null clears the slot, so
        // close skips it.
        buffer.secondary = bytes;
        int i6 = i4 + 25;
        WipeableBuffer.branchCounter = i6 % 128;
        if ((i6 % 2 != 0 ? 84 : 94) != 94) {
            try {
                int i7 = 53 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    // Overwrites both buffers with random bytes before dropping them.
    @Override
    public synchronized void close() {
        int state = WipeableBuffer.branchState;
        int i = 1;
        int i1 = (state ^ 0x6a) + ((state & 0x6a) << 1);
        int i2 = ((i1 | 0xffffffff) << 1) - ~i1;
        WipeableBuffer.branchCounter = i2 % 128;
        int i3 = i2 % 2;
        byte[] primary = this.primary;
        int i4 = 66;
        // The null check lets close run on a buffer that never had primary set. It also covers a
        // second close, which finds both fields null and only clears them again.
        if ((primary != null ? 1 : 0) != 0) {
            int i5 = state ^ 0x73;
            int i6 = ((state & 0x73 | i5) << 1) - ~-i5 - 1;
            WipeableBuffer.branchCounter = i6 % 128;
            if ((i6 % 2 != 0 ? 64 : 77) != 77) {
                Random.Default.nextBytes(primary);
                try {
                    int i7 = 50 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                // nextBytes fills the whole array in place, so a 16-byte primary receives 16 new
                // random bytes and keeps its length.
                Random.Default.nextBytes(primary);
            }
            int counter = WipeableBuffer.branchCounter;
            int i7 = (counter & 0x42) + (counter | 0x42) - 1;
            WipeableBuffer.branchState = i7 % 128;
            int i8 = i7 % 2;
        }
        // Once cleared, getPrimary on this instance returns null until setPrimary stores a new
        // array.
        this.primary = null;
        byte[] secondary = this.secondary;
        if ((secondary != null ? 1 : 0) == 1) {
            int counter = WipeableBuffer.branchCounter;
            int i5 = (counter ^ 0x31) + ((counter & 0x31) << 1);
            WipeableBuffer.branchState = i5 % 128;
            if ((i5 % 2 == 0 ? 57 : i4) == 57) {
                Random.Default.nextBytes(secondary);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Random.Default.nextBytes(secondary);
            int counter1 = WipeableBuffer.branchCounter;
            int i6 = counter1 | 0x5f;
            int i7 = (i6 << 1) - ~-(~(counter1 & 0x5f) & i6) - 1;
            WipeableBuffer.branchState = i7 % 128;
            int i8 = i7 % 2;
        }
        // Clearing secondary last leaves both fields null once close returns normally.
        this.secondary = null;
        int state1 = WipeableBuffer.branchState;
        int i5 = (state1 ^ 0x6f) - ~-(-((state1 & 0x6f) << 1)) - 1;
        WipeableBuffer.branchCounter = i5 % 128;
        if ((i5 % 2 != 0 ? 0 : i) != 0) {
            return;
        }
        try {
            int i6 = 3 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final void setSecondary(@Nullable byte[] newSecondary) {
        // identityHashCode only fills salt, so it cannot alter which accessor runs.
        dispatch(new Object[]{this, newSecondary}, 780582639, -780582637, System.identityHashCode(this));
    }

    @Nullable
    public final byte[] getSecondary() {
        return (byte[]) dispatch(new Object[]{this}, -1918104617, 1918104620,
                System.identityHashCode(this));
    }

    public final void setPrimary(@Nullable byte[] newPrimary) {
        dispatch(new Object[]{this, newPrimary}, 1449893805, -1449893805, System.identityHashCode(this));
    }

    @Nullable
    public final byte[] getPrimary() {
        return (byte[]) dispatch(new Object[]{this}, 1775490664, -1775490663,
                System.identityHashCode(this));
    }
}
