package com.nordarex.tsdk.crypto

/** The command an ApduCommand sends. */
enum class CommandCode { LAUNCH, READ_RECORD }
