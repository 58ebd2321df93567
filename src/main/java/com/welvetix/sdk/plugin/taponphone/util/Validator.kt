/*
 * Checks an ExternalSeller record field by field and returns the first failure message, or null
 * when every check passes. The tax document is routed by digit count: 11 digits to the CPF
 * check-digit test, 14 to the CNPJ one, any other length fails. onlyNumber strips formatting
 * first, so "111.444.777-35" and "11144477735" are treated alike.
 */
package com.welvetix.sdk.plugin.taponphone.util

import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import java.io.IOException

object Validator {
    /**
     * Weights for the first CNPJ check digit over the first 12 digits; the second set adds a
     * leading 6 to cover 13 digits.
     */
    private val firstCheckDigitWeights = intArrayOf(5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
    private val secondCheckDigitWeights = intArrayOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)

    @Throws(IOException::class)
    fun ExternalSeller.checkDataExternalSellerValid(): String? {
        val documentDigits = this.cpfCnpj.onlyNumber()
        val isValidDocument = if (documentDigits.length == 11) {
            validateCPF(this.cpfCnpj)
        } else if (documentDigits.length == 14) {
            validateCNPJ(this.cpfCnpj)
        } else {
            false
        }

        // Checks run in a fixed order: address, soft descriptor, document, state, city, country,
        // zip, sub-merchant id, category code.
        return when {
            this.addressLine.isBlank() -> "Address line is null or empty"
            this.softDescriptor.isBlank() -> "Soft Descriptor line is null or empty"
            isValidDocument -> {
                // An empty state counts as all digits, so it is rejected too; "A1" passes because
                // only all-digit values are refused.
                val isNumber = this.state.all { it.isDigit() }
                if (!isNumber && this.state.length == 2) {
                    when {
                        this.city.isBlank() -> "City is null or empty"
                        this.country.isBlank() -> "Country is null or empty"
                        // Accepts eight digits with an optional hyphen after the fifth, e.g.
                        // "01310-100" or "01310100".
                        !"^\\d{5}-?\\d{3}$".toRegex().matches(this.zipCode) -> "Invalid zip code"
                        this.subMerchantId.isBlank() -> "Invalid sub merchant id"
                        this.merchantCategoryCode.isBlank() -> "Invalid merchant category code"
                        else -> null
                    }
                } else {
                    "Invalid State. Total 2 characters allowed"
                }
            }

            else -> "Invalid CPF or CNPJ. Check if the size is valid"
        }
    }

    fun String.onlyNumber(): String {
        return "\\D".toRegex().replace(this, "")
    }

    @Throws(IOException::class)
    private fun validateCPF(cpf: String): Boolean {
        val cpfValue: String = cpf.onlyNumber()

        if (cpfValue.isEmpty()) {
            return false
        }

        val cleanCPF = cpfValue.filter { it.isDigit() }
        val cpfDigits = cleanCPF.asSequence().map { it.toString().toInt() }.toList()
        if (cpfDigits.size != 11) {
            return false
        }

        // Verifies if all digits are repeats
        if (cpfDigits.all { it == cpfDigits[0] }) {
            return false
        }

        // Calculates check digits
        val firstCheckDigit: Int = (0..8).sumOf { (it + 1) * cpfDigits[it] }.let { result ->
            val size = 11
            // For 111444777 the weighted sum with weights 1..9 is 234, and 234 % 11 = 3, so the
            // first check digit is 3.
            val value = result % size
            if (value >= 10) 0 else value
        }

        // Weights 0..8 give 198 for the same digits; adding 3*9 = 27 gives 225, and 225 % 11 = 5.
        // The full number "11144477735" matches.
        val secondCheckDigit: Int = (0..8).sumOf { it * cpfDigits[it] }.let {
            val result = it + (firstCheckDigit * 9)
            val size = 11
            val value = result % size
            if (value >= 10) 0 else value
        }

        // Compares the calculated check digits with the provided ones
        val isValid: Boolean = cpfDigits[9] == firstCheckDigit && cpfDigits[10] == secondCheckDigit

        // Both stored check digits, at positions 9 and 10, must equal the computed ones.
        return isValid
    }


    private fun validateCNPJ(cnpj: String): Boolean {
        val cleanCNPJ = cnpj.onlyNumber()
        // Digit-only input shorter or longer than 14 digits returns false before any arithmetic.
        return if (cleanCNPJ.length != 14 || !cleanCNPJ.all { it.isDigit() }) {
            false
        } else {

            val firstCheckDigit =
                calculateCNPJCheckDigit(cleanCNPJ.substring(0, 12), firstCheckDigitWeights)
            val secondCheckDigit =
                calculateCNPJCheckDigit(
                    cleanCNPJ.substring(0, 12) + firstCheckDigit,
                    secondCheckDigitWeights
                )

            // The number is rebuilt from its 12-digit base plus both computed digits and compared
            // as a whole string.
            cleanCNPJ == (cleanCNPJ.substring(0, 12) + firstCheckDigit + secondCheckDigit)
        }
    }

    private fun calculateCNPJCheckDigit(partialCNPJ: String, weights: IntArray): Int {
        val sum = partialCNPJ
            .map { it.toString().toInt() }
            .zip(weights.toTypedArray()) { digit, weight -> digit * weight }
            .sum()

        // A remainder of 0 or 1 gives digit 0; otherwise 11 minus it, so a remainder of 7 gives
        // digit 4.
        val remainder = sum % 11
        return if (remainder < 2) 0 else 11 - remainder
    }
}
