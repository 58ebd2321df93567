/*
 * Adds to AutoSizeBase only a public, read-only reference to the ParamTag given as parent.
 */
package com.nordarex.tsdk.crypto

internal class ContextClickHandler(
    val parent: ParamTag
) : AutoSizeBase()
