package com.nordarex.tsdk.crypto

/** The type value a [ConfigBinding] holds. */
class BindingType
