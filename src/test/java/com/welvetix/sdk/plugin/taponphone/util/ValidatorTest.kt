package com.welvetix.sdk.plugin.taponphone.util

import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.util.Validator.checkDataExternalSellerValid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The external seller check that payByGateway runs before any screen opens. */
class ValidatorTest {
    private val seller = ExternalSeller(
        addressLine = "Rua A, 100", softDescriptor = "BARBEARIA", cpfCnpj = "529.982.247-25",
        state = "SP", city = "São Paulo", country = "BR", phoneNumber = "11999999999",
        zipCode = "01310-100", subMerchantId = "123", merchantCategoryCode = "7230"
    )

    @Test
    fun acceptsValidCpfAndCnpjSellers() {
        assertNull(seller.checkDataExternalSellerValid())
        assertNull(seller.copy(cpfCnpj = "11.222.333/0001-81", zipCode = "01310100").checkDataExternalSellerValid())
    }

    @Test
    fun rejectsBadDocumentsWithTheDocumentMessage() {
        val message = "Invalid CPF or CNPJ. Check if the size is valid"
        assertEquals(message, seller.copy(cpfCnpj = "529.982.247-26").checkDataExternalSellerValid())
        assertEquals(message, seller.copy(cpfCnpj = "529.982.247-35").checkDataExternalSellerValid())
        assertEquals(message, seller.copy(cpfCnpj = "111.111.111-11").checkDataExternalSellerValid())
        assertEquals(message, seller.copy(cpfCnpj = "11.222.333/0001-82").checkDataExternalSellerValid())
        assertEquals(message, seller.copy(cpfCnpj = "1234").checkDataExternalSellerValid())
    }

    @Test
    fun rejectsFieldsInTheOrderTheyAreChecked() {
        assertEquals("Address line is null or empty", seller.copy(addressLine = " ", state = "12").checkDataExternalSellerValid())
        assertEquals("Invalid State. Total 2 characters allowed", seller.copy(state = "12").checkDataExternalSellerValid())
        assertEquals("Invalid State. Total 2 characters allowed", seller.copy(state = "SPA").checkDataExternalSellerValid())
        assertEquals("Invalid zip code", seller.copy(zipCode = "0131-0100").checkDataExternalSellerValid())
        assertEquals("Invalid merchant category code", seller.copy(merchantCategoryCode = "").checkDataExternalSellerValid())
    }
}
