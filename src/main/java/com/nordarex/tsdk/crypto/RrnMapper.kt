package com.nordarex.tsdk.crypto

/** Owner of the RRN function references. */
object RrnMapper
