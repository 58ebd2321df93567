/*
 * Serializable payment input in which amount and option are required and installments, reference
 * id and client metadata default to null.
 */
package com.welvetix.sdk.plugin.taponphone.controller

import com.welvetix.sdk.core.type.Option
import java.io.Serializable

data class PaymentRequest(
    val amount: Long,
    val option: Option,
    val installments: Int? = null,
    val referenceId: String? = null,
    val clientMetadata: String? = null
) : Serializable
