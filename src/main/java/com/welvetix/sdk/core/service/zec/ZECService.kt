package com.welvetix.sdk.core.service.zec

/**
 * The payments backend: terminal creation, transaction confirmation and events. Each call answers
 * null when the backend does not answer with success.
 */
interface ZECService {

    suspend fun createNordaRexTerminal(request: CreateNordaRexTerminalRequest): CreateNordaRexTerminalResult?

    suspend fun changeTransactionConfirmationStatusWithNordaRex(request: ConfirmTransactionRequest): ConfirmTransactionResult?

    suspend fun postEvent(event: Event): SendMessageResponse?

    data class CreateNordaRexTerminalRequest(
        val marketplace: String,
        val seller: String,
        val terminalId: String,
        val model: String,
        val brand: String,
        val manufacturer: String,
        val version: String,
        val mpiVersion: String
    )

    data class ConfirmTransactionRequest(
        val marketplaceId: String,
        val transaction: String,
        val sellerId: String,
        val confirmed: Boolean
    )

    /**
     * An event sent to the backend: where it comes from and whose it is.
     */
    interface Event {
        val origin: String
        val credentials: Credentials

        data class Credentials(
            val marketplace: String,
            val seller: String,
            val terminal: String
        )
    }
}
