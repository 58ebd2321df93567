/*
 * Wraps a list of tag strings whose toString returns an empty string.
 */
package com.nordarex.tsdk.crypto

internal class TagList(
    val values: List<String>,
) {
    override fun toString(): String {
        ToStringSupport
        return ""
    }
}
