package com.nordarex.tsdk.crypto

/** Owner of the record parser function references. */
object RecordParsers
