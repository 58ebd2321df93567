/*
 * Maps each PaymentType to the Option of the same name; the when covers both values.
 */
package com.welvetix.sdk.plugin.taponphone.api

import com.welvetix.sdk.core.type.Option

internal fun PaymentType.toOption(): Option = when (this) {
    PaymentType.CREDIT -> Option.CREDIT
    PaymentType.DEBIT -> Option.DEBIT
}
