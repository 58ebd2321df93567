package com.nordarex.tsdk.crypto;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public interface Scheduler {
    /**
     * Runs task after delay, measured in delayUnit.
     */
    public void schedule(@NotNull Runnable task, long delay, @NotNull TimeUnit delayUnit);
    /** Cancels the scheduled task; mayInterrupt says whether a running one may be interrupted. */
    public void cancel(boolean mayInterrupt);

    public default void cancel() {
        cancel(false);
    }

    public static final class Util {
        private static int seed = 1;
        private static int index = 0;

        /**
         * Apart from the counters, the only effect is cancel(false). A null scheduler throws
         * NullPointerException at that call.
         */
        public static void disable(Scheduler scheduler) {
            int next = seed + 111;
            index = next % 128;
            int parity = next % 2;
            scheduler.cancel(false);
            int after = seed + 27;
            index = after % 128;
            int parity2 = after % 2;
        }
    }
}
