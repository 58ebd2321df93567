package com.nordarex.tsdk.crypto

/** Marker of the SDK's key parameter sets. */
interface ParameterSet
