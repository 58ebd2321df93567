package com.nordarex.tsdk.crypto

/** Marks a source that takes part in view layering. */
interface LayeringContract
