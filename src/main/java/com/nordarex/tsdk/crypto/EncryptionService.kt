package com.nordarex.tsdk.crypto

/** The encryption a terminal engine is built with ([TerminalLogger.create]); nothing calls into it yet. */
interface EncryptionService
