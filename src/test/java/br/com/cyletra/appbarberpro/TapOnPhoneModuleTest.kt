package br.com.cyletra.appbarberpro

import com.facebook.react.bridge.BridgeReactContext
import com.welvetix.sdk.core.exception.ZoopException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's payment module as AppBarberProPackage registers it: its guards before the plugin runs. */
@RunWith(RobolectricTestRunner::class)
class TapOnPhoneModuleTest {
    private val module = AppBarberProPackage().createNativeModules(BridgeReactContext(RuntimeEnvironment.getApplication()))
        .filterIsInstance<TapOnPhoneModule>().single()

    @Test
    fun payBeforeInitializeIsRejected() {
        val promise = RecordingPromise()
        module.pay(1500, "CREDIT", 1, "ref-1", null, promise)
        assertEquals("PAY_ERROR", promise.rejectCode)
    }

    @Test
    fun initializeWithAnEmptyCredentialThrowsNamingIt() {
        val error = assertThrows(ZoopException::class.java) {
            module.initialize("client", "secret", "", "seller", "key", RecordingPromise())
        }
        assertEquals("marketplace not provided on initialization", error.message)
    }

    @Test
    fun initializeIsRefusedByTheDeviceChecksHere() {
        TestKeyStore.install()
        val promise = RecordingPromise()
        module.initialize("client", "secret", "marketplace", "seller", "key", promise)
        promise.awaitSettled()
        assertEquals("INIT_ERROR", promise.rejectCode)
    }
}
