package com.nordarex.tsdk.crypto

/** The SDK's method cache and class table under another name its callers use: the same as [ReflectHelper]. */
typealias TextScaleHelper = ReflectHelper
