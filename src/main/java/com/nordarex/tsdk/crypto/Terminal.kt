package com.nordarex.tsdk.crypto

/** The terminal a [TintableView] is set up for. */
interface Terminal
