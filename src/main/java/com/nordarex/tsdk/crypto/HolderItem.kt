/*
 * SealedHolder variant that pairs a Slot with a HolderInfo, which may be null.
 */
package com.nordarex.tsdk.crypto

class HolderItem(val slot: Slot, val holder: HolderInfo?) : SealedHolder()
