package com.nordarex.tsdk.crypto

/** Plain working state of a string decoder (its index). */
class NavBarTitleString : DecodeState()
