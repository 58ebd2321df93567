package com.nordarex.tsdk.crypto

/** The easing curve a [ToggleTag] carries. */
interface Easing
