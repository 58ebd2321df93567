package com.nordarex.tsdk.crypto

/** A footer read from the safe-browsing whitelist JSON: its text and sub-text. */
class OverscrollFooter(val text: String, val subText: String)
