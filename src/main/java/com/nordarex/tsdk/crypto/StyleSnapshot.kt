package com.nordarex.tsdk.crypto

import androidx.annotation.ColorInt

/**
 * The resolved pin pad style for one screen, with the amount and card strings it shows.
 */
class StyleSnapshot(
    @ColorInt val statusBarColor: Int?,
    @ColorInt val backgroundColor: Int?,
    @ColorInt val navBarColor: Int?,
    val title: String?,
    @ColorInt val navBarTextColor: Int?,
    val navBarTextSize: Float?,
    @ColorInt val digitTintColor: Int?,
    @ColorInt val digitBackgroundColor: Int?,
    val amountString: String,
    @ColorInt val amountBackgroundColor: Int?,
    @ColorInt val amountTextColor: Int?,
    val amountTextSize: Float?,
    val cardString: String?,
    @ColorInt val detailsBackgroundColor: Int?,
    @ColorInt val detailsTextColor: Int?,
    val detailsTextSize: Float?,
    @ColorInt val gridBackgroundColor: Int?,
    val label: String?,
    val tokens: Int,
    val amount: Float,
    @ColorInt val accentColor: Int?,
    val flag: Boolean,
    val footer: String?,
    val viewports: ViewportGroup?
)
