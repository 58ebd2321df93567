package com.nordarex.tsdk.crypto

/** A source's six-value entry under the name the sources build: the same holder as [ScrollContainer]. */
typealias SourceDefinition = ScrollContainer

/** Mode of a source entry; a plain value read by the hidden machinery. */
enum class SourceMode { DEFAULT }
