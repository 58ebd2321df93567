package com.nordarex.tsdk.crypto

/** Marker of the value holders that an [Appearance] names as its mode. */
interface OverScrollMode
