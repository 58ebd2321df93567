/*
 * Callback contract with start and end calls and a result delivered as a Kotlin Function1 that
 * takes a Target.
 */
package com.nordarex.tsdk.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface Listener {
    void onStart();
    
    void onResult(@NotNull final Function1<? super Target, Unit> p0);
    
    void onEnd();
}
