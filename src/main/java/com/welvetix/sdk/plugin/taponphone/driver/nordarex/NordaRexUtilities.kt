/*
 * Decodes standard Base64 text to bytes and prints bytes as lowercase hex.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import java.util.Base64

internal fun String.decodeBase64(): ByteArray = Base64.getDecoder().decode(this)

/**
 * Each byte becomes two digits, and negative bytes print as unsigned: -1 gives "ff".
 */
internal fun ByteArray.toHexString(): String =
    joinToString("") { "%02x".format(it) }
