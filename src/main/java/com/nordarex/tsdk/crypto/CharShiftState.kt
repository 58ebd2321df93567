package com.nordarex.tsdk.crypto

/** Plain working state of a shifting string decoder (index, current character, shift). */
class CharShiftState : DecodeState()
