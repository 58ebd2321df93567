package com.nordarex.tsdk.crypto

/** The key an [AsyncApi] encryption is built with. */
interface KeyBuilder
