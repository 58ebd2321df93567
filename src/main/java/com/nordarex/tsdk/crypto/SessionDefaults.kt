package com.nordarex.tsdk.crypto

/** The defaults a session's scroll container is built with; its values sit in the hidden tables. */
object SessionDefaults
