/*
 * Holds optional display settings for the tap-on-phone screen: logo, colours, card animations,
 * messages per event status and PIN pad style.
 */
package com.welvetix.sdk.plugin.taponphone.api

import android.graphics.drawable.Drawable
import com.welvetix.sdk.core.i18n.MessageEvent

/**
 * Every property defaults to null except pinPadType, which defaults to PinPadType.STANDARD.
 */
data class TapOnPhoneTheme(
    val logo: Drawable? = null,
    val backgroundColor: Int? = null,
    val amountTextColor: Int? = null,
    val paymentTypeTextColor: Int? = null,
    val statusTextColor: Int? = null,
    val brandBackgroundColor: String? = null,
    val cardAnimation: Int? = null,
    val cardAnimationResources: Map<CardAnimationType, Int>? = null,
    val messagesEventStatus: Map<MessagesEventStatus, MessageEvent>? = null,
    val pinPadType: PinPadType? = PinPadType.STANDARD,
)
