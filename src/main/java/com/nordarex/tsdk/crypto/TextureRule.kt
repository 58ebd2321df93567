package com.nordarex.tsdk.crypto

/** The texture mode a container is built with; a plain marker of the hidden container table. */
object TextureRule
