package com.nordarex.tsdk.crypto

enum class Category { DEFAULT, STANDARD }
