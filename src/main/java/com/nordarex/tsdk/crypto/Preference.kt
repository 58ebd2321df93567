package com.nordarex.tsdk.crypto

/** Plain holder of a container's preference: its category and two bounds. */
class Preference(val category: Any?, val first: Int, val second: Int)

/** Level of a container entry; a plain value read by the hidden machinery. */
enum class Level { DEFAULT }
