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

    /** The NFC hardware capability of initialize rests on this: a device without NFC has no adapter. */
    @Test
    fun noNfcHardwareWithoutAnAdapter() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        assertEquals(false, InternalAndroidPlatformService(WeakReference(app)).isNfcHardwareAvailable())
    }
}
