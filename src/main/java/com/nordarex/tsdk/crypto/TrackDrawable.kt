package com.nordarex.tsdk.crypto

/** The track a [SessionConfigHolder] is read with; plain names, their values sit in the hidden tables. */
enum class TrackDrawable { DEFAULT }
