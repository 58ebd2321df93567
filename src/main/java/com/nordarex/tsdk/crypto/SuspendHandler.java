/*
 * Coroutine-style handler called from Java: handle returns Object because it may either return the
 * result directly or suspend and resume the given Continuation later.
 */
package com.nordarex.tsdk.crypto;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SuspendHandler {
    @Nullable
    Object handle(@NotNull Request request, @Nullable Key key, @Nullable Key key2, @NotNull Params params, @NotNull Continuation<? super Result> continuation);
}
