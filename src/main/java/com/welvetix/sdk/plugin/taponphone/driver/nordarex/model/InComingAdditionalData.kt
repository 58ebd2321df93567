/*
 * Holds additional data received from the Nordarex side, read by Gson under the JSON key named in
 * each annotation; the keys mix snake case and camel case. Every field is nullable, so a missing
 * key leaves its field null.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex.model

import com.google.gson.annotations.SerializedName

data class InComingAdditionalData(
    @SerializedName(value = "message")
    val message: String?,
    @SerializedName(value = "sales_receipt")
    val salesReceipt: String?,
    @SerializedName(value = "transactionId")
    val transactionId: String?,
    @SerializedName(value = "referenceId")
    val referenceId: String?,
    @SerializedName(value = "error_source")
    val errorSource: String?,
    @SerializedName(value = "error_code")
    val errorCode: String?,
)
