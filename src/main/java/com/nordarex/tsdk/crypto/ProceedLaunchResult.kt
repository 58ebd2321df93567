/*
 * Marker that toMarker returns for ProceedPinPadLaunchRequest.
 */
package com.nordarex.tsdk.crypto

object ProceedLaunchResult : AbstractMarker()
