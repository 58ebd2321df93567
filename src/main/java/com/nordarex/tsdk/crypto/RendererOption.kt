package com.nordarex.tsdk.crypto

/** Renderer options of a container; plain values. */
enum class RendererOption { DEFAULT }
