package com.nordarex.tsdk.crypto

/** The enum-to-byte adapter a delegate is built with under this name; it is an [AdapterBase]. */
typealias EnumMapping = AdapterBase
