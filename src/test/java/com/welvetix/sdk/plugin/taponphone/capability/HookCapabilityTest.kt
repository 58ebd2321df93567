package com.welvetix.sdk.plugin.taponphone.capability

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class HookCapabilityTest {
    /** initialize's hook rule, on the device's installed-apps list: a hooking app installed refuses the device. */
    @Test
    fun anInstalledHookingAppRefusesTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        val capability = HookCapability(InternalAndroidPlatformService(WeakReference(app)))
        capability.evaluate()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.saurik.substrate"
            applicationInfo = ApplicationInfo().apply { packageName = "com.saurik.substrate" }
        })
        assertThrows(ZoopCapabilityException::class.java) { capability.evaluate() }
    }
}
