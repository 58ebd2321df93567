package com.nordarex.tsdk.crypto

/** The value the nav bar controller's decoder property resolves to. */
class PinKeyViewHolder
