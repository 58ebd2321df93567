package com.nordarex.tsdk.crypto

// Result for a cancelled launch request
object CancelLaunchResult : AbstractMarker()
