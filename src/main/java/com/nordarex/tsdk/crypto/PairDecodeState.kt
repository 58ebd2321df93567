package com.nordarex.tsdk.crypto

/** Plain working state of a pair-wise string decoder. */
class PairDecodeState : DecodeState()
