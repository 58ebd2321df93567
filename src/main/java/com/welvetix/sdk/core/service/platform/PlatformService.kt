/*
 * Defines the device, NFC and application-information queries the SDK uses, plus a way to run code
 * with an Android Context.
 */
package com.welvetix.sdk.core.service.platform

import android.content.Context
import com.welvetix.sdk.core.type.ApplicationData

interface PlatformService {
  val applicationData: ApplicationData
  val applicationIdList: List<String>

  fun isDeveloperMode(): Boolean
  fun isLoggedAsRoot(): Boolean
  fun isNfcEnabled(): Boolean
  fun isNfcHardwareAvailable(): Boolean
  fun isOnEmulator(): Boolean
  fun runOnAndroid(action: (ctx: Context) -> Unit)
}
