/*
 * Leaf pairs a Style with an optional StringHolder2 as a Node.
 */
package com.nordarex.tsdk.crypto

class Leaf(
    val style: Style,
    val stringHolder: StringHolder2?
) : Node()
