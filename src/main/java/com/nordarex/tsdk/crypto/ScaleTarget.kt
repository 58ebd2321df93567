package com.nordarex.tsdk.crypto

/** What a [ScaleSource] scales. */
enum class ScaleTarget { DEFAULT }
