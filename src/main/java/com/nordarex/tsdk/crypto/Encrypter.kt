package com.nordarex.tsdk.crypto

/** The encrypter a terminal engine is built with ([TerminalLogger.create]); nothing calls into it yet. */
interface Encrypter
