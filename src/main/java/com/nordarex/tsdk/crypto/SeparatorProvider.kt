/*
 * Exposes the Separator given at construction through a read-only property, on top of
 * BaseProvider.
 */
package com.nordarex.tsdk.crypto

class SeparatorProvider(private val token: Separator) : BaseProvider() {
    val separator: Separator get() = token
}
