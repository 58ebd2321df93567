package com.nordarex.tsdk.crypto

/** Owner of the whitelist function references. */
object WhitelistParser
