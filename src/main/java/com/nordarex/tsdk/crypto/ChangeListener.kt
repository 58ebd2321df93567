package com.nordarex.tsdk.crypto

/** Told when a checked input changes; its callers use no member of it. */
interface ChangeListener
