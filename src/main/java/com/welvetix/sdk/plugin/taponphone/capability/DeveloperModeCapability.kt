/*
 * Throws ZoopCapabilityException when PlatformService.isDeveloperMode returns true, and otherwise
 * returns with no effect. CapabilitiesService adds this check only in strict mode.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.PlatformService

internal class DeveloperModeCapability(private val platformService: PlatformService) : Capability {
    @Throws(ZoopCapabilityException::class)
    override fun evaluate() {
        if (platformService.isDeveloperMode()) throw ZoopCapabilityException("Developer mode should be disabled")
    }
}
