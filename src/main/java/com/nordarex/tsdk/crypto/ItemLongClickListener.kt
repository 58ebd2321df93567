package com.nordarex.tsdk.crypto

/** The long-click listener a screen descriptor carries. */
interface ItemLongClickListener
