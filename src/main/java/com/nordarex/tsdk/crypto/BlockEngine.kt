package com.nordarex.tsdk.crypto

import org.bouncycastle.crypto.engines.AESEngine

/** The AES block engine, as Bouncy Castle's [AESEngine]. */
@Suppress("DEPRECATION")
class BlockEngine : AESEngine()
