package com.welvetix.sdk.plugin.taponphone

import com.welvetix.sdk.core.service.zec.ConfirmTransactionResult
import com.welvetix.sdk.core.service.zec.CreateNordaRexTerminalResult
import com.welvetix.sdk.core.service.zec.SendMessageResponse
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver

/** A driver whose payments end with [outcome]; it records whether it was terminated. */
class FakeDriver(private val outcome: () -> TapOnPhoneDriver.PaymentResult) : TapOnPhoneDriver {
    var terminated = false

    override fun initialize() = Unit
    override fun terminate() { terminated = true }
    override fun isInitialized() = true
    override suspend fun pay(paymentRequest: TapOnPhoneDriver.PaymentRequest) = outcome()
    override suspend fun payByGateway(paymentRequest: TapOnPhoneDriver.PaymentRequest, externalSeller: ExternalSeller) = outcome()
    override suspend fun isTerminalActive(terminal: String) = true
    override suspend fun activateTerminal(terminal: String) = Unit
}

/** A payments backend that answers nothing. */
object NoBackend : ZECService {
    override suspend fun createNordaRexTerminal(request: ZECService.CreateNordaRexTerminalRequest): CreateNordaRexTerminalResult? = null
    override suspend fun changeTransactionConfirmationStatusWithNordaRex(request: ZECService.ConfirmTransactionRequest): ConfirmTransactionResult? = null
    override suspend fun postEvent(event: ZECService.Event): SendMessageResponse? = null
}

/** An external seller that passes the Validator's checks (a valid CPF among them). */
val validSeller = ExternalSeller(
    addressLine = "Rua A, 100", softDescriptor = "BARBEARIA", cpfCnpj = "529.982.247-25",
    state = "SP", city = "São Paulo", country = "BR", phoneNumber = "11999999999",
    zipCode = "01310-100", subMerchantId = "123", merchantCategoryCode = "7230"
)
