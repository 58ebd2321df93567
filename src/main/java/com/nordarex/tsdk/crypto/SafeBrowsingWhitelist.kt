package com.nordarex.tsdk.crypto

/** Owner of the safe browsing whitelist function references. */
object SafeBrowsingWhitelist
