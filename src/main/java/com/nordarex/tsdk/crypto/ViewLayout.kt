package com.nordarex.tsdk.crypto

enum class ViewLayout { FIRST, SECOND, THIRD }
