/*
 * Runs one step of a suspending action. run packs the runner, the Result2 and the continuation
 * into an array, and dispatch hands them to runInternal. runInternal maps the result to an action
 * with toAction and passes that action to handle along with the continuation. If handle suspends,
 * the suspension marker is passed back to the caller; otherwise the step finishes with Unit, and
 * the value handle produced is discarded.
 */
package com.nordarex.tsdk.crypto;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SuspendRunner {


    @NotNull
    public abstract ActionType toAction(@NotNull Result2 result);

    @Nullable
    public abstract Object handle(@NotNull ActionType action, @NotNull Continuation<? super Unit> next);


    // The key arguments are not used; every call is routed to runInternal.
    public static Object dispatch(Object[] objects, int selector, int offset, int hash) {
        return runInternal(objects);
    }


    private static int stateIndex = 1;
    private static int stateSeed;


    private static Object runInternal(Object[] objects) {
        SuspendRunner runner = (SuspendRunner) objects[0];
        Result2 frame = (Result2) objects[1];
        Continuation next = (Continuation) objects[2];

        // computed works out to stateSeed + 33, which gives 33 while stateSeed is 0; this only
        // updates stateIndex.
        int seed = stateSeed;
        int bits = seed & 0x21;
        int computed = bits - ~(seed ^ 0x21 | bits) - 1;
        stateIndex = computed % 128;
        int parity = computed % 2;

        Object resume = runner.handle(runner.toAction(frame), next);
        // Passing the marker back lets the caller suspend, and work resumes later through the
        // continuation given to handle.
        if (resume == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            // temp works out to stateSeed + 55, which is 55 and odd while stateSeed is 0, so the
            // marker is returned; an even temp reaches throw null.
            int suspendSeed = stateSeed;
            int mask = suspendSeed & 0x37;
            int temp = ((suspendSeed | 0x37) & ~mask) + (mask << 1);
            stateIndex = temp % 128;
            if ((temp % 2 == 0 ? 15 : 97) != 15) {
                return resume;
            }
            throw null;
        }
        Unit unit = Unit.INSTANCE;
        // adjust works out to stateSeed + 77, which is 77 and odd while stateSeed is 0, so Unit is
        // returned; an even value reaches throw null.
        int unitSeed = stateSeed;
        int flip = unitSeed & ~0x4d | ~unitSeed & 0x4d;
        int shift = (unitSeed & 0x4d) << 1;
        int adjust = ((flip | shift) << 1) - (shift ^ flip);
        stateIndex = adjust % 128;
        if ((adjust % 2 == 0 ? 1 : 0) == 0) {
            return unit;
        }
        throw null;
    }

    @Nullable
    public final Object run(@NotNull Result2 frame, @NotNull Continuation<? super Unit> next) {
        return dispatch(new Object[]{this, frame, next}, -197062841, 197062841, System.identityHashCode(this));
    }

}
