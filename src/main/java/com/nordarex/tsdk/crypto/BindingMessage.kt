package com.nordarex.tsdk.crypto

/** The message value a [ConfigBinding] holds. */
class BindingMessage
