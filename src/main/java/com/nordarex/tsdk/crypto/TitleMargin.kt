/*
 * Groups optional settings, an endpoint, two mutable flags and byte payloads into one data class
 * whose string conversion is blank, so printing an instance shows none of its contents.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.SouthAmericaEndpoint

data class TitleMargin(
    val config: DefaultConfig? = null,
    val window: Window? = null,
    val color: Color? = null,
    val appearance: Appearance? = null,
    @JvmField var tintBlend: Boolean = false,
    val drawFlag: Boolean = false,
    val bytes: ByteArray = ByteArray(0),
    val mode: Mode? = null,
    @JvmField var dividerFlag: Boolean = false,
    val binding: TerminalSession2? = null,
    val endpoint: SouthAmericaEndpoint? = null,
    val cacheFlag: Boolean = false,
    val rotation: Rotation? = null,
    val extra: ByteArray? = null
) {
    // Returns an empty string instead of the generated field listing.
    override fun toString(): String {
        // The generated equals and hashCode still compare bytes and extra by array reference, not
        // by content.
        return ""
    }
}
