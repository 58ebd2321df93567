package com.nordarex.tsdk.crypto

/** The hint colour a screen descriptor carries. */
interface HintTextColor
