/*
 * Session contract: attach a Channel2, query activity, creation time and UUID, and drive it with
 * start, stop, cancel, fail and dispose. start takes the request, an event callback, a Boolean
 * completion callback, a nullable ProviderSource and a failure callback.
 */
package com.nordarex.tsdk.crypto;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Session3 {
    
    public void attach(@NotNull Channel2 channel);
    
    // getters
    public boolean isActive();
    public long createdAt();
    @NotNull
    public UUID sessionId();
    
    // control
    public void cancel();
    public void dispose();
    public void start(@NotNull TransactionRequest request, @NotNull Function1<? super SessionEvent, Unit> onEvent, @NotNull Function1<? super Boolean, Unit> onFinished, @Nullable ProviderSource source, @NotNull Function1<? super SessionError, Unit> onFail);
    public void stop();
    public void fail(@NotNull Throwable error);
    
    
}
