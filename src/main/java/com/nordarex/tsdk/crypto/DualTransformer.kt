package com.nordarex.tsdk.crypto

/** Plain working state of a string decoder (index, current character, rotation). */
class DualTransformer : DecodeState()
