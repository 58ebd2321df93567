package com.nordarex.tsdk.crypto

/** A Play Integrity token as the integrity service returned it. */
data class IntegrityToken(val token: String)
