/*
 * Stateless singleton SealedHolder variant with no fields, unlike HolderItem.
 */
package com.nordarex.tsdk.crypto

object EmptyMarkerB : SealedHolder()
