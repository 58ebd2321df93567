/*
 * Card payment kinds a request can ask for; toOption maps each to Option.
 */
package com.welvetix.sdk.plugin.taponphone.api

public enum class PaymentType {
    CREDIT,
    DEBIT
}
