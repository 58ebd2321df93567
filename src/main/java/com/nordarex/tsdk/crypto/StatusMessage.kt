package com.nordarex.tsdk.crypto

/** A status message the terminal reports. */
interface StatusMessage
