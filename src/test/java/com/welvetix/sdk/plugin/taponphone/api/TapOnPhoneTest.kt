package com.welvetix.sdk.plugin.taponphone.api

import br.com.cyletra.appbarberpro.TestKeyStore
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.InternalEventBusService
import com.welvetix.sdk.core.service.network.InternalAndroidNetworkService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.preferences.PreferencesServiceImpl
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.FakeDriver
import com.welvetix.sdk.plugin.taponphone.NoBackend
import com.welvetix.sdk.plugin.taponphone.capability.CapabilitiesService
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
}
