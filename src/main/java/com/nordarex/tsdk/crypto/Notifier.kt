package com.nordarex.tsdk.crypto

/** Told about a [TaggedIdentity]; its callers call no member of it. */
interface Notifier
