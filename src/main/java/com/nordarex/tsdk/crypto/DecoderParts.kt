package com.nordarex.tsdk.crypto

/** The parts [DecoderTables] is made of; none is read on its own yet. */
internal class DecoderEntry

internal class DecoderKey

internal class DecoderRule

internal class DecoderParameter

internal class DecoderSettings
