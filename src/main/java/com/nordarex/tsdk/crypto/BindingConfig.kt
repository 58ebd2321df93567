package com.nordarex.tsdk.crypto

/** The config value a [ConfigBinding] holds. */
class BindingConfig
