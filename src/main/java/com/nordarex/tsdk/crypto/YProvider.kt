package com.nordarex.tsdk.crypto

/** The mode marker a hidden container is built with; a plain value. */
object YProvider
