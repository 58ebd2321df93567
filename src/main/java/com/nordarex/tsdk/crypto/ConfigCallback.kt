package com.nordarex.tsdk.crypto

/** The callback kind a component config is built with; a plain value. */
object ConfigCallback
