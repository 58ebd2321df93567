/*
 * Request tagged ConfigFlags.CONFIG that carries its names, path, headers, kind, currency and
 * signing settings as read-only properties.
 */
package com.nordarex.tsdk.crypto

class ConfigRequest(
    val name: String,
    val names: Array<String>,
    val path: String,
    val headers: Array<String>,
    val kind: RequestKinds.Kind,
    val currency: CurrencyInfo,
    val signed: Signing,
) : RequestType(ConfigFlags.CONFIG)
