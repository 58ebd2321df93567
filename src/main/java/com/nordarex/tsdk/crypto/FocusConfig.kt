package com.nordarex.tsdk.crypto

/** The focus configuration a [DefaultFocus] request carries. */
interface FocusConfig
