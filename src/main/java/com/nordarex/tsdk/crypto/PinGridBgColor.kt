package com.nordarex.tsdk.crypto

/** One background colour of the PIN grid; callers pass it on unread. */
class PinGridBgColor
