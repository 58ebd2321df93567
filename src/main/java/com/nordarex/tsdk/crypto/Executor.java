/*
 * Declares an executor that runs tagged Kotlin tasks that return no result and submits
 * value-returning tasks in exchange for a Future.
 */
package com.nordarex.tsdk.crypto;

import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface Executor {
    void execute(@NotNull TaskTag tag, @NotNull Function0<Unit> task);

    @NotNull
    <T> Future<T> submit(@NotNull Function0<? extends T> task);
}
