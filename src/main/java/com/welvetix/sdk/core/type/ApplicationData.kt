/*
 * Holds an application's version string and package name as one value.
 */
package com.welvetix.sdk.core.type

data class ApplicationData(
    val applicationVersion: String,
    val packageName: String,
)
