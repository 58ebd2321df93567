/*
 * Closed set of three singleton button text variants, so a when over them can be exhaustive.
 */
package com.nordarex.tsdk.crypto

sealed class ButtonText {
    object Primary : ButtonText() {
    }
    object Secondary : ButtonText()
    object Tertiary : ButtonText()
}
