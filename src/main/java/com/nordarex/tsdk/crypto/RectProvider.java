/*
 * Declares a provider of a nav bar title, a scale, edge positions and dimensions, plus left and
 * right Android Rects for a given point.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Rect;

import org.jetbrains.annotations.NotNull;

public interface RectProvider {
    @NotNull
    NavBarTitle getNavBarTitleString();

    float getScale();

    int getTop();

    int getBottom();

    int getLeft();

    int getRight();

    int getWidth();

    float getHeight();

    @NotNull
    Rect leftRect(int x, int y);

    @NotNull
    Rect rightRect(int x, int y);
}
