package com.welvetix.sdk.plugin.taponphone.util

import com.welvetix.sdk.plugin.taponphone.validSeller
import com.welvetix.sdk.plugin.taponphone.util.Validator.checkDataExternalSellerValid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The external seller check that payByGateway runs before any screen opens. */
class ValidatorTest {
    @Test
    fun acceptsValidCpfAndCnpjSellers() {
        assertNull(validSeller.checkDataExternalSellerValid())
        assertNull(validSeller.copy(cpfCnpj = "11.222.333/0001-81", zipCode = "01310100").checkDataExternalSellerValid())
    }

    @Test
    fun rejectsBadDocumentsWithTheDocumentMessage() {
        val message = "Invalid CPF or CNPJ. Check if the size is valid"
        assertEquals(message, validSeller.copy(cpfCnpj = "529.982.247-26").checkDataExternalSellerValid())
        assertEquals(message, validSeller.copy(cpfCnpj = "529.982.247-35").checkDataExternalSellerValid())
        assertEquals(message, validSeller.copy(cpfCnpj = "111.111.111-11").checkDataExternalSellerValid())
        assertEquals(message, validSeller.copy(cpfCnpj = "11.222.333/0001-82").checkDataExternalSellerValid())
        assertEquals(message, validSeller.copy(cpfCnpj = "1234").checkDataExternalSellerValid())
    }

    @Test
    fun rejectsFieldsInTheOrderTheyAreChecked() {
        assertEquals("Address line is null or empty", validSeller.copy(addressLine = " ", state = "12").checkDataExternalSellerValid())
        assertEquals("Invalid State. Total 2 characters allowed", validSeller.copy(state = "12").checkDataExternalSellerValid())
        assertEquals("Invalid State. Total 2 characters allowed", validSeller.copy(state = "SPA").checkDataExternalSellerValid())
        assertEquals("Invalid zip code", validSeller.copy(zipCode = "0131-0100").checkDataExternalSellerValid())
        assertEquals("Invalid merchant category code", validSeller.copy(merchantCategoryCode = "").checkDataExternalSellerValid())
    }
}
