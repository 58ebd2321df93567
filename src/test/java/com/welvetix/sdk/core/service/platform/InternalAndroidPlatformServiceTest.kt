package com.welvetix.sdk.core.service.platform

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class InternalAndroidPlatformServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Each call gets a context of its own, as the system caches the NFC service (and its adapter) per context. */
    private fun hasNfcHardware(feature: Boolean): Boolean {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, feature)
        val context = app.createConfigurationContext(app.resources.configuration)
        return InternalAndroidPlatformService(WeakReference(context)).isNfcHardwareAvailable()
    }

    /** The NFC hardware capability of initialize rests on this: the answer follows the device's adapter. */
    @Test
    fun nfcHardwareFollowsTheDevicesAdapter() {
        assertEquals(false, hasNfcHardware(false))
        assertEquals(true, hasNfcHardware(true))
    }
}
