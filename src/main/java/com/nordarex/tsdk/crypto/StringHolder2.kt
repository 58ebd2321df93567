/*
 * Sealed, serializable base giving every subclass a nullable effectiveCardId.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

sealed class StringHolder2(val effectiveCardId: String?) : Serializable
