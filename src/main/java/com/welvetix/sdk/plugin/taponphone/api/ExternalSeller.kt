/*
 * Holds a seller's identity, address and merchant-category details as a Serializable value. When
 * Gson handles it, the SerializedName keys are used as the JSON field names instead of the Kotlin
 * property names.
 */
package com.welvetix.sdk.plugin.taponphone.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All ten fields are non-null Strings with no defaults, so each one must be given when
 * constructing.
 */
data class ExternalSeller(
    @SerializedName("address_line") val addressLine: String,
    @SerializedName("soft_descriptor") val softDescriptor: String,
    @SerializedName("cpf_cnpj") val cpfCnpj: String,
    @SerializedName("state") val state: String,
    @SerializedName("city") val city: String,
    @SerializedName("country") val country: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("zip_code") val zipCode: String,
    @SerializedName("sub_merchant_id") val subMerchantId: String,
    @SerializedName("merchant_category_code") val merchantCategoryCode: String
) : Serializable
