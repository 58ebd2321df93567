package com.nordarex.tsdk.crypto

/** The parameters a [Tagged] entry carries. */
interface Params
