/*
 * Carries additional data sent to Nordarex, written by Gson under the annotated JSON keys. The
 * terminal model, brand and manufacturer default to the current device's values from
 * android.os.Build. The caller therefore supplies only the terminal, reference, marketplace,
 * seller, option, installment and metadata values.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex.model

import android.os.Build

import com.google.gson.annotations.SerializedName
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller

/**
 * The OS version is the numeric SDK level written as text, so API level 33 is sent as "33". The
 * operating system name and the version field are fixed strings unless overridden, and the
 * external seller defaults to null.
 */
data class OutGoingAdditionalData(
    @SerializedName("zoopTerminalId")
    val zoopTerminalId: String,
    @SerializedName("referenceId")
    val referenceId: String,
    @SerializedName("marketplaceId")
    val marketplaceId: String,
    @SerializedName("terminalModel")
    val terminalModel: String = Build.MODEL,
    @SerializedName("terminalBrand")
    val terminalBrand: String = Build.BRAND,
    @SerializedName("manufacturer")
    val manufacturer: String = Build.MANUFACTURER,
    @SerializedName("operatingSystem")
    val operatingSystem: String = "Android",
    @SerializedName("osVersion")
    val osVersion: String = Build.VERSION.SDK_INT.toString(),
    @SerializedName("sellerId")
    val sellerId: String,
    @SerializedName("option")
    val option: String,
    @SerializedName("installments")
    val installments: Int,
    @SerializedName("version")
    val version: String = "1.3.3",
    @SerializedName("clientMetadata")
    val clientMetadata: String?,
    @SerializedName("external_seller")
    val externalSeller: ExternalSeller? = null
)
