/*
 * Declares a decorator that applies a style to a target and builds an array of Line objects from
 * an Android context, a size and a Canvas.
 */
package com.nordarex.tsdk.crypto;

import android.content.Context;
import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

public interface Decorator {
    void decorate(@NotNull DecorationTarget target, @NotNull DecorationStyle style);

    @NotNull
    Line[] createLines(@NotNull Context context, int width, int height, @NotNull Canvas canvas);
}
