/*
 * Fails the device when any application id from PlatformService exactly matches one of a fixed
 * list of package ids. CapabilitiesService adds this check only in strict mode.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.PlatformService

internal class HookCapability(private val platformService: PlatformService) : Capability {
    private val forbiddenApplicationIds = listOf("de.robv.android.xposed.installer", "com.saurik.substrate")

    @Throws(ZoopCapabilityException::class)
    override fun evaluate() {
        val foundForbiddenApps = platformService.applicationIdList.filter { forbiddenApplicationIds.contains(it) }
        // The message lists every match, not only the first: if both ids are installed, both
        // appear in it.
        if (foundForbiddenApps.isNotEmpty()) throw ZoopCapabilityException("Forbidden application detected: $foundForbiddenApps")
    }
}
