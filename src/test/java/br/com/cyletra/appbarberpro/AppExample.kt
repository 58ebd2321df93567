package br.com.cyletra.appbarberpro

import com.facebook.react.bridge.BridgeReactContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The project's start (not a test; `mvn test` leaves it out). It does the React Native host's part under
 * Robolectric, with no JS engine: builds a ReactApplicationContext, takes the modules from AppBarberProPackage,
 * calls isNfcSupported, pay before initialize, and initialize, and prints what each promise receives.
 *
 *     mvn -B test -Dtest=AppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val modules = AppBarberProPackage().createNativeModules(BridgeReactContext(RuntimeEnvironment.getApplication()))
        val nfc = modules.filterIsInstance<NfcModule>().single()
        val tapOnPhone = modules.filterIsInstance<TapOnPhoneModule>().single()

        println("isNfcSupported: " + RecordingPromise().also { nfc.isNfcSupported(it) })
        println("pay before initialize: " + RecordingPromise().also { tapOnPhone.pay(1500, "CREDIT", 1, "example-1", null, it) })

        // Robolectric has no AndroidKeyStore; the plugin's encrypted preferences need one.
        TestKeyStore.install()
        val initialized = RecordingPromise()
        tapOnPhone.initialize("client", "secret", "marketplace", "seller", "access-key", initialized)
        println("initialize: ${initialized.awaitSettled()}")
    }
}
