package com.nordarex.tsdk.crypto

/** A boolean setting (see Justifier); its callers call no member of it. */
interface Setting
