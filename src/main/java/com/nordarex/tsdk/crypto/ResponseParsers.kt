package com.nordarex.tsdk.crypto

/** Owner of the response parser function references. */
object ResponseParsers
