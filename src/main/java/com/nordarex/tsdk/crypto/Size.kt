package com.nordarex.tsdk.crypto

/** What a [SizeSource] hands out; no caller reads members of it. */
class Size
