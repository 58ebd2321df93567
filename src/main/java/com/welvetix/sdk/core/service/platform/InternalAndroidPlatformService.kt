/*
 * Answers device and app questions for the SDK from an Android Context held only through a weak
 * reference. The application and NFC members read the context at call time and fall back to a
 * neutral answer, such as placeholder data, an empty list or false, once it has been released,
 * while runOnAndroid throws ZoopException instead. Root and emulator checks do not use the
 * context; they read file paths and Build fields.
 */
package com.welvetix.sdk.core.service.platform

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.Build
import android.provider.Settings
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.type.ApplicationData
import java.io.File
import java.lang.ref.WeakReference

class InternalAndroidPlatformService internal constructor(
    private val context: WeakReference<Context?>
) : PlatformService {

    /**
     * Read on each access; without a context, packageName is a placeholder text and the version is
     * left empty.
     */
    override val applicationData: ApplicationData
        get() {
            val ctx = context.get()
                ?: return ApplicationData(
                    applicationVersion = "",
                    packageName = "no package name"
                )

            // Flags 0 asks for basic package info only, which includes versionName; a null
            // versionName becomes empty.
            val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            return ApplicationData(
                applicationVersion = packageInfo.versionName.orEmpty(),
                packageName = ctx.packageName
            )
        }

    override val applicationIdList: List<String>
        get() {
            val ctx = context.get()

            return if (ctx != null) {
                // Keeps just the package name of each application the PackageManager reports;
                // GET_META_DATA also loads each entry's metadata, which is not used here.
                ctx.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    .map {
                        it.packageName
                    }
            } else {
                emptyList()
            }
        }

    override fun isDeveloperMode(): Boolean {
        val ctx = context.get()

        // The default of 0 means a missing setting counts as disabled; only the value 1 counts as
        // enabled.
        return Settings.Secure.getInt(
            ctx?.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            0
        ) == 1
    }

    override fun isLoggedAsRoot(): Boolean {
        val paths = arrayOf(
            "/sbin",
            "/system/bin",
            "/system/xbin",
            "/data/local/xbin",
            "/data/local/bin",
            "/system/sd/xbin",
            "/system/bin/failsafe",
            "/data/local"
        )

        // any stops at the first listed path that exists and returns true.
        return paths.any {
            File("", it).exists()
        }
    }

    override fun isNfcEnabled(): Boolean {
        val ctx = context.get()
        // A missing context, a missing default adapter or a null isEnabled all give false.
        return ctx?.let {
            val nfcAdapter = NfcAdapter.getDefaultAdapter(it)

            nfcAdapter?.isEnabled
        } ?: false
    }

    override fun isNfcHardwareAvailable(): Boolean {
        val ctx = context.get()
        // Hardware counts as present when NfcManager has a default adapter, whether or not NFC is
        // switched on, unlike isNfcEnabled.
        return ctx?.getSystemService(NfcManager::class.java)?.defaultAdapter != null
    }

    override fun isOnEmulator(): Boolean {
        // Matches any of these tokens anywhere in Build.FINGERPRINT.
        val regex = Regex("(generic|unknown|google_sdk|sdk_gphone|emulator|x86|ranchu|goldfish)")
        return (
            Build.MANUFACTURER.contains("Genymotion") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.lowercase().contains("") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.HARDWARE == "goldfish" ||
                Build.HARDWARE == "" ||
                Build.HARDWARE.lowercase().contains("") ||
                Build.PRODUCT == "sdk" ||
                Build.PRODUCT == "google_sdk" ||
                Build.PRODUCT == "sdk_x86" ||
                Build.PRODUCT == "" ||
                Build.PRODUCT.lowercase().contains("") ||
                Build.BOARD.lowercase().contains("") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                regex.containsMatchIn(Build.FINGERPRINT)
            )
    }

    override fun runOnAndroid(
        action: (context: Context) -> Unit
    ) {
        // Throws ZoopException once the context has been released; otherwise action runs on the
        // caller's thread with the live context.
        context.get().let {
            it ?: throw ZoopException("provided context is not more available")

            action(it)
        }
    }
}
