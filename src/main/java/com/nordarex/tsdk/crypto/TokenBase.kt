/*
 * Declares an empty sealed base type with no members.
 */
package com.nordarex.tsdk.crypto

internal sealed class TokenBase() {
}
