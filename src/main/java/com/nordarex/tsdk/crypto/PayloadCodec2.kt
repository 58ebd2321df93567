/*
 * Checks and unwraps a payload for a pin pad session in two variants that share one selector-based
 * dispatch. Both variants look up an issuer public key for the session, require uid to be as long
 * as a key's bytes, and turn uid into a byte array through KeyMaterial.Codec. Both then check
 * header bytes and a checksum before returning anything. The holder variant first derives a second
 * key through StringDecoder23, frames the result as a PacketFrame and checksums it with four
 * session slots. The raw variant frames it as a ResponseFrame and checksums it with the session
 * state. Both paths read and update the shared stateValue and stateIndex counters, and every
 * rejection either returns null or throws, depending on their parity.
 */
package com.nordarex.tsdk.crypto

object PayloadCodec2 {

    // Rolling counters; their parity decides whether the integrity traps below fire.
    private var stateValue = 0
    /**
     * Both counters stay in 0..127, because they start at 0 and 1 and every update adds a positive
     * constant to one of them and takes the result mod 128.
     */
    private var stateIndex = 1

    /**
     * Routes to the holder variant unless the two selectors add up to 1, in which case the raw payload variant runs.
     */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
        // Only the sum of the selectors matters. For example, encode passes 1441183574 and
        // -1441183573, which add up to 1 and select encodeImpl, while encodeToHolder passes values
        // that add up to 0.
        return if (first + second != 1) encodeToHolderImpl(args) else encodeImpl(args)
    }

    /**
     * Expects args to hold session, keyData and uid in that order, and fails with
     * ClassCastException if they don't. It returns a BytesHolder only after every check below has
     * passed.
     */
    private fun encodeToHolderImpl(args: Array<Any?>): Any? {
        val session = args[0] as PinPadSession3
        val keyData = args[1] as PinPadKeyData
        val uid = args[2] as ByteArray
        stateIndex = (stateValue + 9) % 128

        val lookup = IssuerPublicKey.lookup
        val key: KeyMaterial? = IssuerPublicKey.Lookup.dispatch(
            arrayOf<Any?>(lookup, session, keyData),
            813175448, -813175448, System.identityHashCode(lookup)
        ) as IssuerPublicKey?
        if (key == null) {
            // With stateValue 0, check is 107, which is odd, so stateIndex becomes 123 and null is
            // returned. With stateValue 1, check is 108, which is even, so a NullPointerException
            // is thrown instead.
            val value = stateValue
            val check = value + 107
            stateIndex = check % 128
            if (check % 2 != 0) {
                stateIndex = (value + 123) % 128
                return null
            }
            throw NullPointerException()
        }

        val decoderRef = StringDecoder23.decoder
        // Derives a second key from the issuer key's bytes and its KeyMaterial-dispatched bytes.
        // Everything after this point uses the derived key, not the issuer key.
        val derived: KeyMaterial? = StringDecoder23.Decoder.dispatch(
            arrayOf<Any?>(
                decoderRef, session, key.bytes(),
                KeyMaterial.dispatch(arrayOf<Any?>(key), -1815088339, 1815088339, System.identityHashCode(key)) as ByteArray
            ),
            2096259392, -2096259391, System.identityHashCode(decoderRef)
        ) as StringDecoder23?
        if (derived == null) {
            // A failed derivation always returns null, whatever the counter parity.
            val next = stateIndex + 13
            stateValue = next % 128
            stateIndex = (stateValue + 79) % 128
            return null
        }

        // uid must be exactly as long as the derived key's bytes. Any other length returns null
        // without reaching the codec.
        if (uid.size != derived.bytes().size) {
            val index = stateIndex
            stateValue = (index + 7) % 128
            stateValue = (index + 109) % 128
            return null
        }

        val plain = KeyMaterial.Codec.dispatch(
            arrayOf<Any?>(
                uid, derived.bytes(),
                KeyMaterial.dispatch(arrayOf<Any?>(derived), -1815088339, 1815088339, System.identityHashCode(derived)) as ByteArray
            ),
            58075897, -58075897, System.currentTimeMillis().toInt()
        ) as ByteArray
        val frame = PacketFrame(plain)
        // The first frame byte must be 106. Otherwise, with stateValue 0, check is 79 and next is
        // 111, both odd, so null is returned. With stateValue 1, check is 80, which is even, so a
        // NullPointerException is thrown.
        if ((PacketFrame.dispatch(arrayOf<Any?>(frame), -1968248211, 1968248214, System.identityHashCode(frame)) as Byte) != 106.toByte()) {
            val value = stateValue
            val check = value + 79
            stateIndex = check % 128
            if (check % 2 != 0) {
                val next = value + 111
                stateIndex = next % 128
                if (next % 2 != 0) {
                    return null
                }
            }
            throw NullPointerException()
        }

        // The frame is accepted if this byte is 5. Failing that, it is read again and -107 is also
        // accepted, and any other value returns null.
        if ((PacketFrame.dispatch(arrayOf<Any?>(frame), -211269371, 211269378, System.identityHashCode(frame)) as Byte) != 5.toByte()) {
            stateIndex = (stateValue + 103) % 128
            if ((PacketFrame.dispatch(arrayOf<Any?>(frame), -211269371, 211269378, System.identityHashCode(frame)) as Byte) != (-107).toByte()) {
                val next = stateIndex + 109
                stateValue = next % 128
                stateIndex = (stateValue + 115) % 128
                return null
            }
        }

        // Built here but returned only when the checksum below matches, so a frame that fails the
        // check never reaches a caller.
        val bytesPair = BytesHolder(frame.payload())
        // The slots are joined in index order, so the order of the four findSlot calls feeds
        // straight into the checksum.
        val slots = arrayOfNulls<ByteArray>(4)

        val firstSlot = session.findSlot(
            SlotSource.pick(arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()) as SlotScope
        )
        val firstBytes: ByteArray?
        if (firstSlot != null) {
            firstBytes = firstSlot.bytes()
            stateValue = (stateIndex + 63) % 128
        } else {
            // Only a missing first slot can throw, on even parity. The other three slots just
            // leave a null entry in their place.
            val check = stateValue + 53
            stateIndex = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            firstBytes = null
        }
        slots[0] = firstBytes

        val secondSlot = session.findSlot(SlotSource.topSlot())
        val secondBytes: ByteArray?
        if (secondSlot == null) {
            val next = stateIndex + 59
            stateValue = next % 128
            stateIndex = (stateValue + 23) % 128
            secondBytes = null
        } else {
            secondBytes = secondSlot.bytes()
            stateIndex = (stateValue + 63) % 128
        }
        slots[1] = secondBytes

        val thirdSlot = session.findSlot(
            SlotSource.pick(arrayOf<Any?>(), -229819654, 229819706, System.currentTimeMillis().toInt()) as SlotScope
        )
        val thirdBytes: ByteArray?
        if (thirdSlot == null) {
            val value = stateValue
            stateIndex = (value + 31) % 128
            stateIndex = (value + 11) % 128
            thirdBytes = null
        } else {
            thirdBytes = thirdSlot.bytes()
            stateIndex = (stateValue + 59) % 128
        }
        slots[2] = thirdBytes

        val fourthSlot = session.findSlot(
            SlotSource.pick(arrayOf<Any?>(), 1306316004, -1306315994, System.currentTimeMillis().toInt()) as SlotScope
        )
        val fourthBytes: ByteArray?
        if (fourthSlot == null) {
            val index = stateIndex
            stateValue = (index + 57) % 128
            stateValue = (index + 53) % 128
            fourthBytes = null
        } else {
            fourthBytes = fourthSlot.bytes()
            stateIndex = (stateValue + 115) % 128
        }
        slots[3] = fourthBytes

        // Computes the expected checksum over the frame combined with the joined slot bytes, with
        // any null slots included in the list passed to Bytes.join.
        val expected = Checksum.dispatch(
            arrayOf<Any?>(
                PacketFrame.dispatch(
                    arrayOf<Any?>(frame, Bytes.join(listOf(*slots))),
                    375544104, -375544103, System.identityHashCode(frame)
                ) as ByteArray
            ),
            -245032428, 245032428, System.currentTimeMillis().toInt()
        ) as ByteArray
        // Compares the checksum the frame carries with the computed one through their
        // Bytes.stringOf forms rather than byte by byte.
        if (Bytes.stringOf(PacketFrame.dispatch(arrayOf<Any?>(frame), 260510622, -260510616, System.identityHashCode(frame)) as ByteArray)
            == Bytes.stringOf(expected)
        ) {
            val check = stateValue + 89
            stateIndex = check % 128
            if (check % 2 != 0) {
                return bytesPair
            }
            throw NullPointerException()
        }
        // On a mismatch, odd parity returns null and even parity throws.
        val check = stateValue + 31
        stateIndex = check % 128
        if (check % 2 != 0) {
            return null
        }
        throw NullPointerException()
    }

    /**
     * Takes the same arguments as the holder variant but derives no second key, and it returns the
     * frame's result bytes instead of a holder.
     */
    private fun encodeImpl(args: Array<Any?>): Any? {
        val session = args[0] as PinPadSession3
        val keyData = args[1] as PinPadKeyData
        val uid = args[2] as ByteArray
        stateValue = (stateIndex + 87) % 128

        val lookup = IssuerPublicKey.lookup
        val key: KeyMaterial? = IssuerPublicKey.Lookup.dispatch(
            arrayOf<Any?>(lookup, session, keyData),
            813175448, -813175448, System.identityHashCode(lookup)
        ) as IssuerPublicKey?
        if (key == null) {
            val next = stateIndex + 113
            stateValue = next % 128
            val check = stateValue + 99
            stateIndex = check % 128
            if (check % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        // uid is measured against the issuer key's own bytes here, because this path has no
        // derived key.
        if (uid.size != key.bytes().size) {
            val value = stateValue
            stateIndex = (value + 15) % 128
            val check = value + 39
            stateIndex = check % 128
            if (check % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        val plain = KeyMaterial.Codec.dispatch(
            arrayOf<Any?>(
                uid, key.bytes(),
                KeyMaterial.dispatch(arrayOf<Any?>(key), -1815088339, 1815088339, System.identityHashCode(key)) as ByteArray
            ),
            58075897, -58075897, System.currentTimeMillis().toInt()
        ) as ByteArray
        val frame = ResponseFrame(plain)
        // A first byte other than 106 skips the whole block and falls through to the final parity
        // exit.
        if ((ResponseFrame.dispatch(arrayOf<Any?>(frame), 231134059, -231134058, System.identityHashCode(frame)) as Byte) == 106.toByte()) {
            // Status bytes 3, 5 and -107 are accepted, and each is read by a fresh dispatch. Any
            // other value returns null on odd parity or throws ArithmeticException on even parity.
            if ((ResponseFrame.dispatch(arrayOf<Any?>(frame), -2070825102, 2070825102, System.identityHashCode(frame)) as Byte) != 3.toByte()) {
                stateIndex = (stateValue + 77) % 128
                if ((ResponseFrame.dispatch(arrayOf<Any?>(frame), -2070825102, 2070825102, System.identityHashCode(frame)) as Byte) != 5.toByte()) {
                    stateValue = (stateIndex + 125) % 128
                    if ((ResponseFrame.dispatch(arrayOf<Any?>(frame), -2070825102, 2070825102, System.identityHashCode(frame)) as Byte) != (-107).toByte()) {
                        val check = stateValue + 39
                        stateIndex = check % 128
                        if (check % 2 == 0) {
                            throw ArithmeticException("/ by zero")
                        }
                        return null
                    }
                }
            }

            val state = session.sessionState()
            // The MAC covers the frame combined with the bytes of the session's current state, so
            // the same frame checked against a different session state produces a different MAC.
            val mac = Checksum.dispatch(
                arrayOf<Any?>(
                    ResponseFrame.dispatch(
                        arrayOf<Any?>(
                            frame,
                            SessionState.dispatch(arrayOf<Any?>(state), 380390600, -380390600, System.identityHashCode(state)) as ByteArray
                        ),
                        -296020983, 296020987, System.identityHashCode(frame)
                    ) as ByteArray
                ),
                -245032428, 245032428, System.currentTimeMillis().toInt()
            ) as ByteArray
            // When the frame yields no MAC bytes, receivedText stays null and is compared as null
            // below.
            val received = ResponseFrame.dispatch(arrayOf<Any?>(frame), 791830886, -791830881, System.identityHashCode(frame)) as ByteArray?
            val receivedText: String?
            if (received != null) {
                receivedText = Bytes.stringOf(received)
                stateValue = (stateIndex + 107) % 128
            } else {
                val index = stateIndex
                stateValue = (index + 111) % 128
                stateValue = (index + 101) % 128
                receivedText = null
            }

            // On a mismatch, even parity of check throws NullPointerException. Otherwise next is
            // stateIndex plus 29, and an even next returns null while an odd one throws
            // ArithmeticException.
            if (receivedText != Bytes.stringOf(mac)) {
                val check = stateValue + 63
                stateIndex = check % 128
                if (check % 2 != 0) {
                    val next = stateIndex + 29
                    stateValue = next % 128
                    if (next % 2 == 0) {
                        return null
                    }
                    throw ArithmeticException("/ by zero")
                }
                throw NullPointerException()
            }

            // Reads the result only after the MAC has matched. It is returned on odd parity, and
            // even parity throws.
            val result = ResponseFrame.dispatch(arrayOf<Any?>(frame), 867808547, -867808539, System.identityHashCode(frame)) as ByteArray?
            val check = stateValue + 103
            stateIndex = check % 128
            if (check % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        // The header-byte rejection returns null when stateIndex plus 45 is even and throws
        // otherwise.
        val check = stateIndex + 45
        stateValue = check % 128
        if (check % 2 == 0) {
            return null
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun encode(
        session: PinPadSession3,
        keyData: PinPadKeyData,
        uid: ByteArray,
    ): ByteArray? {
        // The selectors add up to 1, so this call runs encodeImpl and returns its result bytes, or
        // null.
        return dispatch(arrayOf<Any?>(session, keyData, uid), 1441183574, -1441183573, System.currentTimeMillis().toInt()) as ByteArray?
    }

    @JvmStatic
    fun encodeToHolder(
        session: PinPadSession3,
        keyData: PinPadKeyData,
        uid: ByteArray,
    ): BytesHolder? {
        // The selectors add up to 0, so this call runs encodeToHolderImpl and returns a
        // BytesHolder, or null.
        return dispatch(arrayOf<Any?>(session, keyData, uid), -758169070, 758169070, System.currentTimeMillis().toInt()) as BytesHolder?
    }
}
