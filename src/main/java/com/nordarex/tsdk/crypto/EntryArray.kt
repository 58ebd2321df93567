/*
 * Exposes an array of PinGridBgColor entries as a KeySource, adding no logic.
 */
package com.nordarex.tsdk.crypto

class EntryArray(val entries: Array<PinGridBgColor>) : KeySource
