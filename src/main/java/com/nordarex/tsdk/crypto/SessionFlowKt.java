package com.nordarex.tsdk.crypto;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the session only when the configuration check passes, the hold time status is active, and
 * the config accepts the settings value. Every other path yields Result2.INSTANCE.
 */
public final class SessionFlowKt {
    // Counters driving the opaque control-flow guards.
    private static int guardState;
    private static int guardStep = 1;

    @Nullable
    public static Object runSessionFlow(@NotNull TerminalConfig config, @NotNull LogStore logStore, @NotNull LaunchReadyCallback onLaunchReady, @NotNull Continuation<? super Result2> continuation) {
        return dispatch(new Object[]{config, logStore, onLaunchReady, continuation}, 1210738048, -1210738048, (int) System.currentTimeMillis());
    }

    /**
     * The key arguments are ignored, and every call runs the session flow.
     */
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        return runSessionFlowWork(args);
    }

    private static Object runSessionFlowWork(Object[] args) {
        TerminalConfig config = (TerminalConfig) args[0];
        LogStore logStore = (LogStore) args[1];
        LaunchReadyCallback onLaunchReady = (LaunchReadyCallback) args[2];
        Continuation continuation = (Continuation) args[3];
        HoldTimeHandler handler = new HoldTimeHandler(config);
        SessionSettings settings = (SessionSettings) ServiceLocator.dispatch(new Object[0],
                1977576370, -1977576074, (int) System.currentTimeMillis());
        if ((((Boolean) TerminalConfigExtensions.dispatch(new Object[]{config,
                (String) SessionSettings.dispatch(new Object[]{settings}, -523876338, 523876338,
                System.identityHashCode(settings))}, -2035730395, 2035730395, System.identityHashCode(config)))
                .booleanValue() ? 1 : 0) == 1) {
            // With guardStep at its initial 1, 1 + 125 = 126 is even and the flow goes on. An odd
            // sum reaches throw null, a NullPointerException.
            int i = SessionFlowKt.guardStep + 126 - 1;
            SessionFlowKt.guardState = i % 128;
            if ((i % 2 != 0 ? 0 : 1) != 1) {
                ((StatusResult) HoldTimeChecks.dispatch(new Object[]{handler}, 2106415163,
                        -2106415163, System.identityHashCode(handler))).isActive();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if ((!((StatusResult) HoldTimeChecks.dispatch(new Object[]{handler}, 2106415163,
                    -2106415163, System.identityHashCode(handler))).isActive() ? 1 : 0) == 0) {
                SessionSettings settings1 = (SessionSettings) ServiceLocator.dispatch(new Object[0],
                        -1022259385, 1022259398, (int) System.currentTimeMillis());
                if ((!config.accepts((String) SessionSettings.dispatch(new Object[]{settings1},
                        -523876338, 523876338, System.identityHashCode(settings1))) ? 68 : 49) != 68) {
                    // The callback receives the session state snapshot before the runner starts.
                    // The same callback is then handed to the runner.
                    onLaunchReady.onReady(new LaunchRequestBuilder(ByteUtils.wrap(ServiceLocator.getSessionState()
                            .snapshot())));
                    // Whatever run returns goes back to the caller unchanged.
                    Object o = new SessionRunner(config, logStore, onLaunchReady).run(continuation);
                    int state = SessionFlowKt.guardState;
                    int i1 = state & ~0x4f | ~state & 0x4f;
                    int i2 = (state & 0x4f) << 1;
                    int i3 = (i1 & i2) + (i2 | i1);
                    SessionFlowKt.guardStep = i3 % 128;
                    int i4 = i3 % 2;
                    return o;
                }
                int state = SessionFlowKt.guardState;
                int i1 = state & 0x65;
                int i2 = (state | 0x65) & ~i1;
                int i3 = i1 << 1;
                int i4 = (i2 & i3) + (i2 | i3);
                SessionFlowKt.guardStep = i4 % 128;
                // Equals guardState + 101. An odd sum returns Result2.INSTANCE, and an even one
                // reaches throw null.
                if ((i4 % 2 == 0 ? 20 : 76) == 76) {
                    return Result2.INSTANCE;
                }
                Result2 result = Result2.INSTANCE;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        Result2 result = Result2.INSTANCE;
        int step = SessionFlowKt.guardStep;
        int i = step & 0x2d;
        int i1 = ((step ^ 0x2d | i) << 1) - ((step | 0x2d) & ~i);
        SessionFlowKt.guardState = i1 % 128;
        int i2 = i1 % 2;
        return result;
    }
}
