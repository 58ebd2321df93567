package br.com.cyletra.appbarberpro

import android.content.pm.PackageManager
import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NfcModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun isNfcSupported(): Any? {
        val module = NfcModule(BridgeReactContext(app))
        return RecordingPromise().also { module.isNfcSupported(it) }.resolved
    }

    @Test
    fun resolvesWhetherTheDeviceHasAnNfcAdapter() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        assertEquals(true, isNfcSupported())
    }

    @Test
    fun resolvesFalseWithoutNfcHardware() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        assertEquals(false, isNfcSupported())
    }
}
