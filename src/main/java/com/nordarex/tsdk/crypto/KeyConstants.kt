package com.nordarex.tsdk.crypto

/** The three key kinds a [KeyHolder] can hold; what each stands for sits in the hidden tables. */
enum class KeyConstants { first, second, third }
