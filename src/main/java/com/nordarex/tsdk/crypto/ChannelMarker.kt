/*
 * Abstract internal type with no members; its private constructor blocks any subclass declared
 * outside its body.
 */
package com.nordarex.tsdk.crypto

internal abstract class ChannelMarker private constructor(
)
