/*
 * Holds styling options for a pinpad screen: a pinpad type that defaults to STANDARD, an
 * immersive-mode flag that defaults to false, and nullable colors, text sizes, drawable resource
 * ids, texts and viewports that default to null. @JvmOverloads lets Java callers pass only a
 * leading subset of the arguments. The data class still supplies equals, hashCode, copy and
 * componentN over every constructor property.
 */
package com.nordarex.tsdk.api.models

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Represents the visual configuration for the pinpad component.
 */
data class PinPadConfiguration @JvmOverloads constructor(
    val pinPadType: PinPadType = PinPadType.STANDARD,
    @ColorInt val statusBarColor: Int? = null,
    @ColorInt val generalBgColor: Int? = null,
    @ColorInt val navBarBgColor: Int? = null,
    val navBarTitleString: String? = null,
    @ColorInt val navBarTextColor: Int? = null,
    val navBarTextSizeSp: Float? = null,
    @ColorInt val pinDigitTintColor: Int? = null,
    @ColorInt val pinDigitBgColor: Int? = null,
    @ColorInt val amountFieldBgColor: Int? = null,
    @ColorInt val amountFieldTextColor: Int? = null,
    val amountFieldTextSizeSp: Float? = null,
    @ColorInt val detailsFieldBgColor: Int? = null,
    @ColorInt val detailsFieldTextColor: Int? = null,
    val detailsFieldTextSizeSp: Float? = null,
    @ColorInt val pinGridBgColor: Int? = null,
    @ColorInt val pinGridButtonTextColor: Int? = null,
    @ColorInt val pinGridButtonBgColor: Int? = null,
    val pinGridButtonNumFontSizeSp: Float? = null,
    @DrawableRes val cancelButtonIconDrawableId: Int? = null,
    val cancelButtonText: String? = null,
    @DrawableRes val clearButtonIconDrawableId: Int? = null,
    val clearButtonText: String? = null,
    @DrawableRes val enterButtonIconDrawableId: Int? = null,
    val enterButtonText: String? = null,
    @ColorInt val dynamicButtonBackgroundColor: Int? = null,
    @ColorInt val dynamicButtonTextColor: Int? = null,
    val dynamicButtonTextSizeSp: Float? = null,
    val dynamicButtonIconTextSpacingDp: Int? = null,
    val tooFewDigitsMessage: String? = null,
    @ColorInt val progressBarColor: Int? = null,
    val immersiveMode: Boolean = false,
    val revealSystemBarToastMessage: String? = null,
    val pinViewports: PinViewports? = null
) {
    // Replaces the toString the data class would otherwise generate, so printing or interpolating
    // an instance does not list its property values.
    override fun toString(): String {
        // No property is read here, so any two instances print as the same empty string, even when
        // their values differ.
        return ""
    }
}
