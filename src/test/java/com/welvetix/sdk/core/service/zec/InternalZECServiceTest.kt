package com.welvetix.sdk.core.service.zec

import backend.PaymentsBackendStub
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.network.InternalAndroidNetworkService
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.log.InternalLogService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The payments backend client reaches the backend through the session's lambdaEndpoint. */
@RunWith(RobolectricTestRunner::class)
class InternalZECServiceTest {
    private val backend = PaymentsBackendStub("access-key")

    @After
    fun stop() = backend.close()

    private fun service(accessKey: String): InternalZECService {
        val configuration = ConfigurationService().apply {
            session = Session("mkt", "seller", "term-1", accessKey, lambdaEndpoint = backend.url)
        }
        val logService = InternalLogService(null, configuration)
        return InternalZECService(configuration, InternalAndroidNetworkService(configuration, logService), logService)
    }

    private val terminalRequest =
        ZECService.CreateNordaRexTerminalRequest("mkt", "seller", "term-1", "Pixel", "Google", "Google", "15", "1.0")

    @Test
    fun createsTheTerminalOnceAndConfirmsTransactions() = runBlocking {
        val zec = service("access-key")
        val first = zec.createNordaRexTerminal(terminalRequest)!!
        assertEquals(first, zec.createNordaRexTerminal(terminalRequest))
        assertEquals(listOf(listOf("mkt", "seller", "term-1")), backend.terminals.keys.toList())

        val confirmed = zec.changeTransactionConfirmationStatusWithNordaRex(
            ZECService.ConfirmTransactionRequest("mkt", "tx-1", "seller", true)
        )
        assertEquals(36, confirmed!!.SendMessageResponse.ResponseMetadata.RequestId.length)
        assertEquals(mapOf("tx-1" to true), backend.confirmations.toMap())
    }

    @Test
    fun aRefusedCallAnswersNull() = runBlocking {
        assertNull(service("wrong-key").createNordaRexTerminal(terminalRequest))
        assertEquals(0, backend.terminals.size)
    }
}
