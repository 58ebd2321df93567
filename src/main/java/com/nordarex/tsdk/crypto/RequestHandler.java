/*
 * Contract for handling a request dialog together with a Binding. It opens, processes (with or
 * without a byte packet), closes and transfers, and each of these returns a non-null Result2.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface RequestHandler<D extends Session2> {

    @NotNull
    Result2 open(@NotNull D dialog, @NotNull Binding binding);

    @NotNull
    Result2 process(@NotNull D dialog, @NotNull Binding binding);

    @NotNull
    Result2 process(@NotNull D dialog, @NotNull Binding binding, @NotNull byte[] packet);

    @NotNull
    Result2 close(@NotNull D dialog, @NotNull Binding binding);

    @NotNull
    Result2 transfer(@NotNull D dialog, @NotNull Binding binding, @NotNull byte[] packet);
}
