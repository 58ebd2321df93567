/*
 * Builds an AppDescription from the installed package's version name and the caller-supplied title
 * and subtitle.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

class AppInfoProvider(private val context: Context, private val title: String, private val subtitle: String) {
    fun describe(): AppDescription {
        // versionName may be null when the manifest declares none.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return AppDescription(version, title, subtitle)
    }
}
