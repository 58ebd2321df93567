package com.welvetix.sdk.plugin.taponphone.api

import br.com.cyletra.appbarberpro.TestKeyStore
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.InternalEventBusService
import com.welvetix.sdk.core.service.network.InternalAndroidNetworkService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.preferences.PreferencesServiceImpl
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.FakeDriver
import com.welvetix.sdk.plugin.taponphone.NoBackend
import com.welvetix.sdk.plugin.taponphone.capability.CapabilitiesService
import com.welvetix.sdk.plugin.taponphone.log.InternalLogService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

/** initialize, setCredential and deactivateTerminal, on TapOnPhone's own services with an injected driver. */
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
        val driver = FakeDriver { throw UnsupportedOperationException() }
        val tapOnPhone = TapOnPhone(
            preferences, configuration, InternalEventBusService(), logService, NoBackend,
            InternalAndroidNetworkService(configuration, logService), platform, CapabilitiesService(configuration, platform), driver
        )

        tapOnPhone.setCredential(InitializationRequest.Credentials("client", "secret", "mkt", "seller", "key"))
        assertEquals(Session("mkt", "seller", "term-stored", "key"), configuration.session)

        tapOnPhone.deactivateTerminal()
        assertTrue(driver.terminated)
    }

    /** A payment started from initialize's onSuccess finds the plugin ready; here it stops at the amount's limit. */
    @Test
    fun initializeIsCompleteWhenOnSuccessRuns() {
        TestKeyStore.install()
        val configuration = ConfigurationService()
        val logService = InternalLogService(null, configuration)
        val device = object : PlatformService by InternalAndroidPlatformService(WeakReference(app)) {
            override fun isDeveloperMode() = false
            override fun isLoggedAsRoot() = false
            override fun isOnEmulator() = false
            override fun isNfcEnabled() = true
            override fun isNfcHardwareAvailable() = true
        }
        val tapOnPhone = TapOnPhone(
            PreferencesRepository(PreferencesServiceImpl(app)), configuration, InternalEventBusService(), logService, NoBackend,
            InternalAndroidNetworkService(configuration, logService), device, CapabilitiesService(configuration, device),
            FakeDriver { throw UnsupportedOperationException() }
        )

        var code: Int? = null
        tapOnPhone.initialize(
            InitializationRequest(InitializationRequest.Credentials("client", "secret", "mkt", "seller", "key")),
            { runBlocking { tapOnPhone.pay(PaymentRequest(100_000_000, PaymentType.CREDIT), { }, { code = it.code }) } },
            { throw AssertionError(it.toString()) }
        )
        assertEquals(1019, code)
    }
}
