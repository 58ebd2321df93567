/*
 * Returns the installer package name for the app of the given Context through a static entry point
 * that ignores its mask and hash arguments; a parity check on shared counters decides whether that
 * name is returned or NullPointerException is thrown.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

/** 查詢目前應用程式的安裝來源套件名稱 */
class InstallerLookup(private val context: Context) {
    fun installerPackage(): String? {
        return installerOf(arrayOf(this), -158002646, 158002646, System.identityHashCode(this)) as String?
    }

    companion object {
        private var counter = 1
        private var lastState = 0

        @JvmStatic
        fun installerOf(args: Array<Any?>, mask: Int, inverseMask: Int, identityHash: Int): Any? {
            return resolveInstaller(args)
        }

        private fun resolveInstaller(args: Array<Any?>): Any? {
            val lookup = args[0] as InstallerLookup
            val state = lastState
            // Equals lastState + 35, since (a or b) * 2 - (a xor b) is a + b; with lastState at 0
            // it is 35, which is odd, so the name is returned.
            val next = ((state or 36) shl 1) - (state xor 36) - 0 - 1
            counter = next % 128
            if (next % 2 != 0) {
                return lookup.context.packageManager.getInstallerPackageName(lookup.context.packageName)
            }
            lookup.context.packageManager.getInstallerPackageName(lookup.context.packageName)
            throw NullPointerException()
        }
    }
}
