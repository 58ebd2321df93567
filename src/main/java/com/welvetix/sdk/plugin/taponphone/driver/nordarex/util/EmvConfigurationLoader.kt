/*
 * Loads an EMV configuration from one of two raw Android resources, chosen by the debug flag, and
 * returns it as bytes.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex.util

import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.plugin.taponphone.R
import java.io.InputStream
import kotlin.io.readText

internal class EmvConfigurationLoader(private val platformService: PlatformService) {
    fun load(isDebug: Boolean): ByteArray {
        var byteArrayEmvConfig: ByteArray = byteArrayOf()
        platformService.runOnAndroid { context ->
            val stream: InputStream = context.resources.openRawResource(
                if (isDebug) R.raw.emv_config_stagging else R.raw.emv_config_prod
            )
            // Decodes the stream as UTF-8 text and re-encodes it as UTF-8 bytes; use closes the
            // reader and the stream.
            byteArrayEmvConfig = stream.bufferedReader().use { it.readText() }.toByteArray()
        }
        return byteArrayEmvConfig
    }
}
