/*
 * Throws ZoopCapabilityException when PlatformService.isOnEmulator returns true.
 * CapabilitiesService adds this check whether or not strict mode is on.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.PlatformService

internal class EmulatorCapability(private val platformService: PlatformService) : Capability {
    @Throws(ZoopCapabilityException::class)
    override fun evaluate() {
        if (platformService.isOnEmulator()) throw ZoopCapabilityException("Emulator should not be used")
    }
}
