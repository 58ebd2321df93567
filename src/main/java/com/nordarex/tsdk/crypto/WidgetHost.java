/*
 * Contract for a host that creates a WidgetView for an Android Context and takes a byte payload
 * and an int mode. It is bound with a WidgetSize and four Kotlin callbacks: one taking two
 * Integers, one taking two Floats, and two taking no arguments. It also declares reset and
 * release.
 */
package com.nordarex.tsdk.crypto;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public interface WidgetHost {
    @NotNull WidgetView createView(@NotNull Context context);

    void setPayload(@NotNull byte[] payload);

    void setMode(int mode);

    void bind(@NotNull Context context,
              @NotNull WidgetSize mainSize,
              @NotNull Function2<? super Integer, ? super Integer, Unit> onResize,
              @NotNull Function2<? super Float, ? super Float, Unit> onMove,
              @NotNull Function0<Unit> onShow,
              @NotNull Function0<Unit> onHide);

    void reset();

    void release();
}
