/*
 * Maps the Nordarex card scheme to the SDK's card brand, and never returns null: a null or
 * unlisted scheme becomes UNKNOWN.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex.extension

import com.nordarex.tsdk.api.models.CardScheme
import com.welvetix.sdk.core.type.CardBrand

fun CardScheme?.toZoopCardBrand(): CardBrand {
    return when (this) {
        CardScheme.VISA -> CardBrand.VISA
        CardScheme.MASTERCARD -> CardBrand.MASTERCARD
        CardScheme.AMERICAN_EXPRESS -> CardBrand.AMERICAN_EXPRESS
        // The Discover scheme is reported as the Elo brand
        CardScheme.DISCOVER -> CardBrand.ELO
        else -> CardBrand.UNKNOWN
    }
}
