package com.nordarex.tsdk.crypto

/** A colour given by its string value, as a session hands it on. */
class Color(val value: String)
