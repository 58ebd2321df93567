package com.welvetix.sdk.plugin.taponphone.api

import br.com.cyletra.appbarberpro.TestKeyStore
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.InternalEventBusService
import com.welvetix.sdk.core.service.network.InternalAndroidNetworkService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.preferences.PreferencesServiceImpl
import com.welvetix.sdk.core.service.zec.ConfirmTransactionResult
import com.welvetix.sdk.core.service.zec.CreateNordaRexTerminalResult
import com.welvetix.sdk.core.service.zec.SendMessageResponse
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.capability.CapabilitiesService
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.log.InternalLogService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

/** setCredential and deactivateTerminal, on TapOnPhone's own services with an injected driver. */
@RunWith(RobolectricTestRunner::class)
class TapOnPhoneTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun setCredentialKeepsTheStoredTerminalAndDeactivateTerminatesTheDriver() {
        TestKeyStore.install()
        val configuration = ConfigurationService()
        val preferences = PreferencesRepository(PreferencesServiceImpl(app)).apply { terminalId = "term-stored" }
        val logService = InternalLogService(null, configuration)
        val platform = InternalAndroidPlatformService(WeakReference(app))
        val zec = object : ZECService {
            override suspend fun createNordaRexTerminal(request: ZECService.CreateNordaRexTerminalRequest): CreateNordaRexTerminalResult? = null
            override suspend fun changeTransactionConfirmationStatusWithNordaRex(request: ZECService.ConfirmTransactionRequest): ConfirmTransactionResult? = null
            override suspend fun postEvent(event: ZECService.Event): SendMessageResponse? = null
        }
        var terminated = false
        val driver = object : TapOnPhoneDriver {
            override fun initialize() = Unit
            override fun terminate() { terminated = true }
            override fun isInitialized() = true
            override suspend fun pay(paymentRequest: TapOnPhoneDriver.PaymentRequest) = throw UnsupportedOperationException()
            override suspend fun payByGateway(paymentRequest: TapOnPhoneDriver.PaymentRequest, externalSeller: ExternalSeller) =
                throw UnsupportedOperationException()
            override suspend fun isTerminalActive(terminal: String) = true
            override suspend fun activateTerminal(terminal: String) = Unit
        }
        val tapOnPhone = TapOnPhone(
            preferences, configuration, InternalEventBusService(), logService, zec,
            InternalAndroidNetworkService(configuration, logService), platform, CapabilitiesService(configuration, platform), driver
        )

        tapOnPhone.setCredential(InitializationRequest.Credentials("client", "secret", "mkt", "seller", "key"))
        assertEquals(Session("mkt", "seller", "term-stored", "key"), configuration.session)

        tapOnPhone.deactivateTerminal()
        assertTrue(terminated)
    }
}
