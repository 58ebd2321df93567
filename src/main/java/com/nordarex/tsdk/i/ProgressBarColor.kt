/*
 * Declares one shared instance subclassing TagBase, adding no members of its own.
 */
package com.nordarex.tsdk.i

object ProgressBarColor : com.nordarex.tsdk.crypto.TagBase()
