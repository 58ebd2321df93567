package com.nordarex.tsdk.crypto

/** The primary configuration a [PadConfig] holds; callers pass it on unread. */
class PrimaryConfig
