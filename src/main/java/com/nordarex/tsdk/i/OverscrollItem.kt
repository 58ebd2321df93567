package com.nordarex.tsdk.i

/** One entry of an [Rrn]'s detail list; its fields are read by the hidden entry parser. */
class OverscrollItem
