package com.nordarex.tsdk.crypto

/** An entry of the hidden phase-timing set: like the SDK's other hidden sets, it holds names. */
typealias PhaseTiming = String
