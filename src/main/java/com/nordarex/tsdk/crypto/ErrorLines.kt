package com.nordarex.tsdk.crypto

/** The lines of an error report, as the codec takes them. */
interface ErrorLines
