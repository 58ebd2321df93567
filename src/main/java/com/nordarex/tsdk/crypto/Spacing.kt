package com.nordarex.tsdk.crypto

/** A spacing queued by [TextLayoutHelper] and taken back in the order it was added. */
class Spacing
