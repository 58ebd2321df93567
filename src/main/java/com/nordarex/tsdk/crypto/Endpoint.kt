/*
 * IllegalStateException whose message is the given level's ordinal in decimal, such as "2".
 */
package com.nordarex.tsdk.crypto

class Endpoint(
    level: BeepVolume.Level
) : IllegalStateException(level.ordinal.toString())
