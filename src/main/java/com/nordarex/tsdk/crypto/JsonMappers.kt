package com.nordarex.tsdk.crypto

/** Owner of the JSON mapping function references. */
object JsonMappers
