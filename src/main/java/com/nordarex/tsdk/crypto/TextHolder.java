/*
 * Contract for reading and writing a group of labelled strings plus one boolean; every String
 * parameter and result is marked non-null, and setLeftNavBarItem and one setRightText overload
 * take two strings at once.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface TextHolder {

    boolean getNavBarTitleString();

    @NotNull
    String getNavBarTitle();

    void setNavBarTitleFlag(boolean value);

    @NotNull
    String getSubtitle();

    void setSubtitle(@NotNull String value);

    void setLeftNavBarItem(@NotNull String first, @NotNull String second);

    @NotNull
    String getBackText();

    @NotNull
    String getHomeText();

    @NotNull
    String getLeftText();

    void setLeftText(@NotNull String value);

    @NotNull
    String getRightText();

    void setRightText(@NotNull String value);

    void setRightText(@NotNull String first, @NotNull String second);

    @NotNull
    String getTitleText();
}
