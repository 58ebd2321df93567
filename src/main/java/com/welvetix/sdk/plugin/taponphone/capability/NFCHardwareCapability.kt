/*
 * Throws ZoopCapabilityException when PlatformService.isNfcHardwareAvailable returns false. It
 * runs in every mode, after EmulatorCapability and before NFCEnabledCapability.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.platform.PlatformService

internal class NFCHardwareCapability(private val platformService: PlatformService) : Capability {
    @Throws(ZoopCapabilityException::class)
    override fun evaluate() {
        if (!platformService.isNfcHardwareAvailable()) throw ZoopCapabilityException("NFC hardware should be present")
    }
}
