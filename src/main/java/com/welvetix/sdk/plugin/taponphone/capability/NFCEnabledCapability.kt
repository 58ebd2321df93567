/*
 * Throws ZoopCapabilityException when PlatformService.isNfcEnabled returns false. In
 * CapabilitiesService it runs after the hardware check, so missing hardware is reported first.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.PlatformService

internal class NFCEnabledCapability(private val platformService: PlatformService) : Capability {
    @Throws(ZoopCapabilityException::class)
    override fun evaluate() {
        if (!platformService.isNfcEnabled()) throw ZoopCapabilityException("NFC should be enabled")
    }
}
