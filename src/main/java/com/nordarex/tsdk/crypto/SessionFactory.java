package com.nordarex.tsdk.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface SessionFactory {

    /**
     * Returns a non-null Listener2 built from an id, a TintEvent and a callback.
     */
    @NotNull
    Listener2 create(int id, @NotNull TintEvent tint, @NotNull Function1<? super TintEvent, Unit> callback);

}
