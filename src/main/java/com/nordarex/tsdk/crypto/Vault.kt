/*
 * Creates objects of several types as anonymous subclasses and stamps each with an id from one
 * shared counter. Every factory method draws from that counter, so ids are unique per Vault and
 * follow call order across all methods.
 */
package com.nordarex.tsdk.crypto

import java.security.Key
import java.util.concurrent.atomic.AtomicInteger

class Vault {
    /**
     * Starts at 0: the first object made gets id 0, the next 1. The atomic increment gives
     * distinct ids even under concurrent calls.
     */
    private val counter = AtomicInteger(0)

    // Every object handed out gets the next counter value as its id
    private fun id(): Int = counter.getAndAdd(1)

    fun seedResult(turn: Seed): SeedResult = object : SeedResult(id(), turn) {}

    /**
     * Arguments pass through unchanged; valve, pad, rider and label may be null.
     */
    fun envelope(phase: Payload, valve: Iv?, dose: Boolean, pad: ByteArray?, rider: Tag?, label: Options?): Described =
        object : Described(id(), phase, valve, dose, pad, rider, label) {}

    fun slot(): IntBox = object : IntBox(id()) {}

    /**
     * blockC, blockB and blockA take identical arguments and differ only in the type they create.
     */
    fun blockC(key: Key?, bytes1: ByteArray, bytes2: ByteArray): BlockC =
        object : BlockC(id(), key, bytes1, bytes2) {}

    fun chunk(tray: ByteArray): KeyChunk = object : KeyChunk(id(), tray) {}

    fun wrap(wheel: Key?, pin: ByteArray, room: ByteArray): Wrap =
        object : Wrap(id(), wheel, pin, room) {}

    /**
     * Same arguments as wrap, but builds a Wrap2.
     */
    fun wrap2(wheel: Key?, pin: ByteArray, room: ByteArray): Wrap2 =
        object : Wrap2(id(), wheel, pin, room) {}

    fun blockB(key: Key?, bytes1: ByteArray, bytes2: ByteArray): BlockB =
        object : BlockB(id(), key, bytes1, bytes2) {}

    fun blockA(key: Key?, bytes1: ByteArray, bytes2: ByteArray): BlockA =
        object : BlockA(id(), key, bytes1, bytes2) {}

    fun tagged(probe: Tag?): VaultTag = object : VaultTag(id(), probe) {}

    fun bundle(phase: Payload, valve: Iv): Bundle = object : Bundle(id(), phase, valve) {}
}
