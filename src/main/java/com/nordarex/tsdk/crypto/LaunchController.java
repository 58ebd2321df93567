/*
 * Declares a controller that launches a pin pad request for a listener, awaits its AbstractMarker
 * result under a settable timeout, and can be reset.
 */
package com.nordarex.tsdk.crypto;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LaunchController {

    public void setTimeout(long ms);
    public boolean isActive();
    /**
     * Kotlin suspend signature: the result reaches continuation, and the returned Object is either
     * that result or the coroutine suspension marker.
     */
    @Nullable
    public /* suspend */ Object launch(@NotNull PinPadLaunchRequestListener listener, @NotNull Continuation<? super AbstractMarker> continuation);
    @Nullable
    public /* suspend */ Object awaitResult(@NotNull Continuation<? super AbstractMarker> continuation);
    public void reset();
    public void setListener(@NotNull PinPadLaunchRequestListener launchRequestListener);
}
