package com.nordarex.tsdk.crypto

/** One hint of the hidden frequency set. */
interface FrequencyHint
