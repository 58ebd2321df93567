package com.nordarex.tsdk.crypto

/** The debug-build flag for local attestation; its value sits in the hidden tables. */
object EnableLocalAttestationForDebugBuilds
